/*
 * Shows the shop's banner list as one full-width row holding a Banner carousel. Each bind gives
 * the carousel a new ShopBannerAdapter over the view model's bannerList. That adapter creates a
 * full-size ImageView per page, loads its image with all corners rounded and opens
 * CategoryListActivity for the banner's topic on click.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.ShopBannerBean
import com.app.duolaimi.business.main.shop.ShopViewModel
import com.app.duolaimi.business.main.sub_list.CategoryListActivity
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ShopTabBannerDeleaget(private val context: Context, private val viewModel: ShopViewModel?): ItemClassifyDelegate() {
    override fun needShow(): Boolean {
        return !viewModel?.bannerList.isNullOrEmpty()
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_banner
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        holder.getView<Banner<ShopBannerBean, ShopBannerAdapter>>(R.id.banner)?.apply {
            // Unlike the announcement row, there is no check for an unchanged list, so every bind
            // replaces the adapter. The non-null assertions rely on needShow having found
            // bannerList non-empty.
            setAdapter(ShopBannerAdapter(viewModel!!.bannerList!!))
        }
    }

    inner class ShopBannerAdapter(list: List<ShopBannerBean>): BannerAdapter<ShopBannerBean, BaseViewHolder>(list) {
        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            val imageView = ImageView(parent?.context)
            // The id lets onBindView find the image through the holder's getView.
            imageView.id = R.id.image_view
            // The image fills the whole banner page in both width and height.
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // The holder is made with the delegate's context, whereas the ImageView above takes
            // the parent's.
            return BaseViewHolder.createViewHolder(context, imageView)
        }

        override fun onBindView(holder: BaseViewHolder?, data: ShopBannerBean?, position: Int, size: Int) {
            holder?.getView<ImageView>(R.id.image_view)?.apply {
                // All four corners are rounded by 15dp.
                Glide.with(context).load(data?.banner ?: "")
                    .transform(RoundedCornersTransformation(DensityUtil.dp2px(15f), 0,
                        RoundedCornersTransformation.CornerType.ALL))
                    .into(this)
                // The click passes the topic name under title, the topic id under content and
                // Type_Banner under type.
                setOnClickListener {
                    val intent = Intent(context, CategoryListActivity::class.java)
                    intent.putExtra("title", data?.topicName)
                    intent.putExtra("content", data?.topicId)
                    intent.putExtra("type", CategoryListActivity.Type_Banner)
                    context.startActivity(intent)
                }
            }
        }
    }
}
