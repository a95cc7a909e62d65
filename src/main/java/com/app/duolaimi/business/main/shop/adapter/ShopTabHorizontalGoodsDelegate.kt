/*
 * Shows recommended goods as a horizontally scrolling list inside a single full-width row of the
 * shop tab's grid. The row appears only when the view model's recommended goods list is non-empty.
 * In convert, when the RecyclerView's tag differs from recommendGoodsList, it stores a tag,
 * installs a horizontal LinearLayoutManager and creates a new HorizontalAdapter over the list;
 * otherwise it asks the existing adapter to redraw. HorizontalAdapter binds each GoodsItemBean to
 * an image, a title and price texts, and a tap on the image opens the goods detail.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.business.main.shop.ShopViewModel
import com.app.duolaimi.utils.routeToGoodsDetail
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter

/**
 * <p>
 * Description: 首页tab 的横向滚动recyclerview delegate
 */
class ShopTabHorizontalGoodsDelegate(
    private val context: Context,
    private val viewModel: ShopViewModel?
) : ItemClassifyDelegate() {

    override fun needShow(): Boolean = viewModel?.recommendGoodsList?.list?.isNotEmpty() == true

    override fun getItemViewLayoutId(): Int = R.layout.item_delegate_horizontal_list

    override fun convert(holder: BaseViewHolder, position: Int) {
        val view: RecyclerView? = holder.getView(R.id.rv_horizontal_item)
        // Unequal tag builds a fresh layout manager and adapter; an equal tag only refreshes the
        // current adapter.
        if (view?.tag != viewModel?.recommendGoodsList) {
            view?.tag = viewModel?.recommendGoodsList?.list
            view?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter keeps the list instance passed here.
            view?.adapter = HorizontalAdapter(viewModel?.recommendGoodsList?.list!!)
        } else {
            // Redraws all rows from the list the adapter already holds.
            view?.adapter?.notifyDataSetChanged()
        }
    }

    override fun getItemSize(): Int = 1

    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount

    /**
     * Declared inner so it can reach the delegate's context.
     */
    inner class HorizontalAdapter(list: List<GoodsItemBean>) : CommonAdapter<GoodsItemBean>(
        context, R.layout.item_shop_horizontal_list, list
    ) {
        override fun convert(holder: BaseViewHolder, t: GoodsItemBean, position: Int) {
            holder.getView<ImageView>(R.id.iv_goods)?.apply {
                // The placeholder shows until the image loads.
                Glide.with(context).load(t.image).placeholder(R.mipmap.icon_image_holder).into(this)
                setOnClickListener {
                    // The goods detail route receives this item's skuid and cacheKey.
                    context.routeToGoodsDetail(skuId = t.skuid, cacheKey = t.cacheKey)
                }
            }
            holder.getView<TextView>(R.id.tv_goods_name)?.text = t.title
            holder.getView<TextView>(R.id.tv_goods_price)?.text = t.coupon_price
            holder.getView<TextView>(R.id.tv_price)?.text = t.coupon_after_price
            holder.getView<TextView>(R.id.tv_origin_price)?.apply {
                text = t.origin_price
                // A null or empty original price hides the view, so it leaves no blank space.
                visibility =
                    if (t.origin_price.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}
