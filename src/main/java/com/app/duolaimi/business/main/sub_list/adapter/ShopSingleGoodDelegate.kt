/*
 * Renders one row per product in the view model's goodsList: a rounded image, title, coupon,
 * estimated commission, prices and monthly sales, with a tap opening the goods detail page by
 * skuid and cacheKey. The row count and whether the section shows both come from that same list,
 * so convert's position indexes straight into it.
 */
package com.app.duolaimi.business.main.sub_list.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.sub_list.ShopSubListViewModel
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.routeToGoodsDetail
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ShopSingleGoodDelegate(
    private val context: Context,
    private val viewModel: ShopSubListViewModel?
) : ItemClassifyDelegate() {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_single_good
    }

    override fun getItemSize(): Int {
        // A null view model or a null list counts as zero rows.
        return viewModel?.goodsList?.size ?: 0
    }

    override fun needShow(): Boolean {
        return viewModel?.goodsList?.isNotEmpty() == true
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        // Outer edges get 14dp and inner sides 7dp, so neighbouring rows sit 7+7=14dp apart,
        // matching the outer margin; with three goods, position 0 gets 14/7, position 1 gets 7/7
        // and position 2 gets 7/14, and a single good gets 14 on both sides.
        val paddingTop = if (position == 0) DensityUtil.dp2px(14f) else DensityUtil.dp2px(7f)
        val paddingBottom = if (position == viewModel!!.goodsList.size -1) DensityUtil.dp2px(14f) else DensityUtil.dp2px(7f)

        holder.convertView.setPaddingRelative(
            DensityUtil.dp2px(15f),
            paddingTop,
            DensityUtil.dp2px(15f),
            paddingBottom
        )

        // When no item comes back for this position the whole block is skipped, so the recycled
        // view keeps the listener and texts from whatever it showed before.
        viewModel!!.goodsList.getSafeItem(position)?.let { bean ->
            holder.convertView.setOnClickListener {
                context.routeToGoodsDetail(skuId = bean.skuid, cacheKey = bean.cacheKey)
            }

            holder.getView<ImageView>(R.id.iv_image)?.let {
                // Corners are cut at a 12dp radius with no margin, and the placeholder shows until
                // the image has loaded.
                Glide.with(it)
                    .load(bean.image)
                    .transform(RoundedCornersTransformation(DensityUtil.dp2px(12f), 0))
                    .placeholder(R.mipmap.icon_image_holder)
                    .into(it)
            }

            holder.getView<TextView>(R.id.tv_title)?.let {
                it.text = bean.title
            }

            holder.getView<TextView>(R.id.tv_tag)?.let {

            }

            holder.getView<TextView>(R.id.tv_quan)?.let {
                it.text = "优惠券¥${bean.coupon_price}"
            }

            holder.getView<TextView>(R.id.tv_commission)?.let {
                it.text = "预估佣金¥${bean.commission}"
            }

            holder.getView<TextView>(R.id.tv_price)?.let {
                it.text = bean.coupon_after_price
            }

            holder.getView<TextView>(R.id.tv_origin_price)?.let {
                it.text = bean.origin_price
                // Strike-through is added to the paint's other flags (anti-aliasing stays).
                it.paint.flags = it.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                // Visibility is set both ways because rows are recycled: a view hidden for a good
                // with no original price must be shown again for the next good that has one.
                it.visibility = if (bean.origin_price.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            holder.getView<TextView>(R.id.tv_month_sale)?.let {
                it.text = "销量${bean.month_sales}"
                // The same both-ways rule applies to sales; the text is still set even when the
                // view ends up hidden.
                it.visibility = if (bean.month_sales.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}
