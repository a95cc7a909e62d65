/*
 * Binds one product card per entry of the view model's shopBottomGoodsList into a two-column
 * section. The size and visibility overrides read that list, and convert uses the position as its
 * index, gives even positions left-column margins and odd ones right-column margins, then fills in
 * image, texts and the detail click.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.business.main.shop.ShopViewModel
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.routeToGoodsDetail
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ShopBottomGoodsDelegate(private val context: Context, private val viewModel: ShopViewModel?): ItemClassifyDelegate() {
    /**
     * Half the span count, so a span count of 2 gives 1 and two cards share a row; with 3, integer
     * division also gives 1.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount / 2
    }

    /**
     * Zero when the view model or the list is null; needShow answers false in those cases and for
     * an empty list.
     */
    override fun getItemSize(): Int {
        return viewModel?.shopBottomGoodsList?.size ?: 0
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_bottom_good
    }

    override fun needShow(): Boolean {
        return !viewModel?.shopBottomGoodsList.isNullOrEmpty()
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        val item = viewModel?.shopBottomGoodsList?.get(position)
        holder.getView<ConstraintLayout>(R.id.container)?.apply {
            //左右两列使用不同的边距
            if (position % 2 == 0) {
                (layoutParams as? FrameLayout.LayoutParams)?.let {
                    // Even positions get 8dp outside and 4dp inside, odd ones the mirror, so the
                    // inner gap is 4 + 4 = 8dp, the same as the outer edges. The early return
                    // skips reassigning layoutParams when start and end already match; top and
                    // bottom are not checked.
                    if (it.marginStart == DensityUtil.dp2px(8f) && it.marginEnd == DensityUtil.dp2px(4f)) {
                        return@let
                    }
                    it.marginStart = DensityUtil.dp2px(8f)
                    it.marginEnd = DensityUtil.dp2px(4f)
                    it.bottomMargin = DensityUtil.dp2px(5f)
                    it.topMargin = DensityUtil.dp2px(5f)
                    layoutParams = it
                }
            } else {
                (layoutParams as? FrameLayout.LayoutParams)?.let {
                    if (it.marginStart == DensityUtil.dp2px(4f) && it.marginEnd == DensityUtil.dp2px(8f)) {
                        return@let
                    }
                    it.marginStart = DensityUtil.dp2px(4f)
                    it.marginEnd = DensityUtil.dp2px(8f)
                    it.bottomMargin = DensityUtil.dp2px(5f)
                    it.topMargin = DensityUtil.dp2px(5f)
                    layoutParams = it
                }
            }
        }
        holder.getView<ImageView>(R.id.image_view)?.apply {
            // Only the top corners are rounded, by 10dp, and the placeholder shows until the image
            // arrives.
            Glide.with(context).load(item?.image)
                .transform(
                    RoundedCornersTransformation(DensityUtil.dp2px(10f), 0,
                        RoundedCornersTransformation.CornerType.TOP))
                .placeholder(R.mipmap.icon_image_holder)
                .into(this)
            setOnClickListener {
                // Opens the goods detail with the item's image, skuid and cacheKey; the two middle
                // arguments are passed as null.
                context.routeToGoodsDetail(item?.image, null, null, item?.skuid, item?.cacheKey)
            }
        }
        holder.getView<TextView>(R.id.tv_title)?.apply {
            text = item?.title
        }

        holder.getView<TextView>(R.id.tv_coupon)?.apply {
            text = "优惠券¥${item?.coupon_price}"
        }
        holder.getView<TextView>(R.id.tv_commission)?.apply {
            text = "预估佣金¥${item?.commission}"
        }
        holder.getView<TextView>(R.id.tv_current_price)?.apply {
            text = "¥${item?.coupon_after_price}"
        }
        holder.getView<TextView>(R.id.tv_origin_price)?.apply {
            // Assigning flags replaces every paint flag with strike-through alone, which clears
            // anti-aliasing, so the next line turns it back on.
            paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            paint?.isAntiAlias = true
            text = "¥${item?.origin_price}"
        }
        holder.getView<TextView>(R.id.tv_volume)?.apply {
            text = "销量${item?.month_sales}"
        }
    }
}
