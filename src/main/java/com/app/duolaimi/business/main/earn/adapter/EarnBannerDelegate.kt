/*
 * Renders the earn list's header banner as a single full-width row holding one image. needShow
 * checks the view model's imageHeader, and convert wraps that URL in a one-element list and hands
 * it to a fresh EarnBannerAdapter on the row's Banner. The inner adapter builds each page as a
 * bare center-cropped ImageView and loads the URL into it with Glide, with a placeholder shape
 * until the image arrives.
 */
package com.app.duolaimi.business.main.earn.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.earn.EarnViewModel
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

/**
 * banner代理
 */
class EarnBannerDelegate(private val context: Context, private val viewModel: EarnViewModel?): ItemClassifyDelegate(){

    /**
     * A new adapter is set on every bind, so the banner reflects the current imageHeader; a null
     * header becomes an empty string in the list.
     */
    override fun convert(holder: BaseViewHolder, position: Int) {
        var banner = holder.getView<Banner<String,EarnBannerAdapter>>(R.id.item_delegate_earn_banner_banner)
        val list = ArrayList<String>()
        list.add(viewModel?.imageHeader ?: "")
        banner?.setAdapter(EarnBannerAdapter(list))

    }

    /**
     * The row is shown only when imageHeader is a non-empty string.
     */
    override fun needShow(): Boolean {
        val imageHeader = viewModel?.imageHeader
        return imageHeader != null && imageHeader.isNotEmpty()
    }

    override fun getItemSize(): Int {
        return 1
    }

    /**
     * Returning spanCount makes the banner span all grid columns.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_earn_banner
    }

    private inner class EarnBannerAdapter(mDatas: List<String>): BannerAdapter<String,BaseViewHolder>(mDatas){

        /**
         * The view is given R.id.image_view so onBindView can find it through the holder.
         */
        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            val imageView = ImageView(parent?.context).apply {
                id = R.id.image_view
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return BaseViewHolder.createViewHolder(context,imageView)
        }

        override fun onBindView(holder: BaseViewHolder?, data: String?, position: Int, size: Int) {
            holder?.getView<ImageView>(R.id.image_view)?.let {
                Glide.with(it.context)
                    .load(data ?: "")
                    .placeholder(R.drawable.shape_image_holder)
                    .into(it)
            }
        }
    }
}
