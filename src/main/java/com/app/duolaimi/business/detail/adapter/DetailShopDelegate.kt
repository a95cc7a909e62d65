/*
 * Binds one full-width shop row from the view model's goods detail: the logo, shop name, platform
 * text and three score texts. needShow and convert both need goodsDetail to be non-null, so the
 * row is offered only once detail data exists.
 */
package com.app.duolaimi.business.detail.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.business.detail.GoodsDetailViewModel
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class DetailShopDelegate(private val viewModel: GoodsDetailViewModel?) : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_detail_shop
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun needShow(): Boolean {
        return viewModel?.goodsDetail != null
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        val data = viewModel?.goodsDetail ?: return
        holder.getView<ImageView?>(R.id.iv_logo)?.apply {
            // When shopLogo is null or empty, the logo view is hidden instead of keeping an old
            // image. Glide is asked to load only a non-empty value.
            isVisible = !data.shopLogo.isNullOrEmpty()
            if (!data.shopLogo.isNullOrEmpty()) {
                Glide.with(this).load(data.shopLogo).into(this)
            }
        }
        holder.getView<TextView?>(R.id.tv_shop_name)?.apply {
            text = data.shopName
        }
        (holder.getView<TextView?>(R.id.tv_platform))?.apply {
            text = data.platformString
            // The platform text is hidden when it is null or empty. The scores below are set as
            // they are, with no visibility check.
            isVisible = !data.platformString.isNullOrEmpty()
        }

        (holder.getView<TextView?>(R.id.tv_desc1))?.apply {
            text = data.userEvaluateScore
        }
        (holder.getView<TextView?>(R.id.tv_desc2))?.apply {
            text = data.afterServiceScore
        }
        (holder.getView<TextView?>(R.id.tv_desc3))?.apply {
            text = data.logisticsLvyueScore
        }
    }
}
