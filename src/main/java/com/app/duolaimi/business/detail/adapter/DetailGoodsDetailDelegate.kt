/*
 * Shows one full-width row per detail image in the view model's goods detail, and loads each image
 * into its row with Glide. getItemSize and needShow read the same detail_images list, so the
 * section has zero rows and is hidden when that list or anything before it is null or empty.
 * convert reads the list again for each position.
 */
package com.app.duolaimi.business.detail.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.business.detail.GoodsDetailViewModel
import com.app.duolaimi.utils.getSafeItem
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class DetailGoodsDetailDelegate(private val viewModel: GoodsDetailViewModel?) :
    ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_goods_detail
    }

    override fun getItemSize(): Int {
        return viewModel?.goodsDetail?.detail_images?.size ?: 0
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun needShow(): Boolean {
        return !viewModel?.goodsDetail?.detail_images.isNullOrEmpty()
    }


    override fun convert(holder: BaseViewHolder, position: Int) {
        val detailImages = viewModel?.goodsDetail?.detail_images ?: return
        val item = detailImages.getSafeItem(position) ?: return
        val tvLabel = holder.getView<View>(R.id.tv_detail_label)
        // Only position 0 shows the divider and the section label. With three images, for example,
        // rows 1 and 2 show just the image.
        holder.getView<View>(io.rong.imkit.R.id.divider)?.isVisible = position == 0
        tvLabel?.isVisible = position == 0
        item.let {
            holder.getView<ImageView?>(R.id.iv_icon)?.apply {
                Glide.with(this).load(item).into(this)
            }
        }
    }
}
