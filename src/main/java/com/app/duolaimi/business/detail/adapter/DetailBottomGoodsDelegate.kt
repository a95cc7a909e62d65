/*
 * Binds the same-shop recommendation cards that sit below the detail, one card per entry of
 * `viewModel.shopBottomGoodsList`. Each card takes half the grid width, so the cards form two
 * columns. Inner margins depend on whether the list position is even or odd. Each card shows a
 * top-rounded cover, the title, the coupon amount, the estimated commission, the current price,
 * the struck-through original price and the sales count. The whole group is hidden when the list
 * is null or empty.
 */
package com.app.duolaimi.business.detail.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.business.detail.GoodsDetailViewModel
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 描述：详情页同一家店推荐
 */
class DetailBottomGoodsDelegate(
    private val context: Context,
    private val viewModel: GoodsDetailViewModel?
) :
    ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int = R.layout.item_delegate_shop_bottom_good

    /**
     * Half the span count per card, so with a span count of 2 each card takes 1 span and two cards
     * share a row.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount / 2

    /**
     * One item per list entry; a missing view model or list counts as zero items.
     */
    override fun getItemSize(): Int = viewModel?.shopBottomGoodsList?.size ?: 0

    override fun needShow(): Boolean = !viewModel?.shopBottomGoodsList.isNullOrEmpty()

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        // `position` indexes `shopBottomGoodsList` directly, and the later fields are read with
        // safe calls on this item.
        val item = viewModel?.shopBottomGoodsList?.get(position)
        holder.getView<View>(R.id.fl_content)?.run {
            // Forces a white background on every bind.
            setBackgroundColor(ContextCompat.getColor(this@DetailBottomGoodsDelegate.context, R.color.white))
        }
        holder.getView<ConstraintLayout>(R.id.ct_content)?.run {
            // Even positions are the left column and get 8dp at the start and 4dp at the end. Odd
            // positions mirror this, so the outer edges get 8dp and the two columns are 8dp apart.
            if (position % 2 == 0) {
                val params = this.layoutParams
                if (params is FrameLayout.LayoutParams) {
                    // Margins are reassigned only when they differ, so a recycled card that
                    // already has the right margins does not trigger a new layout pass.
                    if (params.marginStart != DensityUtil.dp2px(8f) || params.marginEnd != DensityUtil.dp2px(4f)) {
                        params.marginStart = DensityUtil.dp2px(8f)
                        params.marginEnd = DensityUtil.dp2px(4f)
                        params.bottomMargin = DensityUtil.dp2px(5f)
                        params.topMargin = DensityUtil.dp2px(5f)
                        this.layoutParams = params
                    }
                }
            } else {
                val params = this.layoutParams
                if (params is FrameLayout.LayoutParams) {
                    // Same check as the left column, with the start and end values swapped.
                    if (params.marginStart != DensityUtil.dp2px(4f) || params.marginEnd != DensityUtil.dp2px(8f)) {
                        params.marginStart = DensityUtil.dp2px(4f)
                        params.marginEnd = DensityUtil.dp2px(8f)
                        params.bottomMargin = DensityUtil.dp2px(5f)
                        params.topMargin = DensityUtil.dp2px(5f)
                        this.layoutParams = params
                    }
                }
            }
        }
        //商品图片
        holder.getView<ImageView>(R.id.iv_good_cover)?.run {
            // Only the top two corners are rounded, with a 10dp radius and no margin, so the
            // cover's bottom edge is square.
            Glide.with(this.context).load(item?.image).transform(
                RoundedCornersTransformation(
                    DensityUtil.dp2px(10f),
                    0,
                    RoundedCornersTransformation.CornerType.TOP
                )
            ).into(this)
        }
        //商品标题
        holder.getView<TextView>(R.id.tv_title)?.run {
            this.text = item?.title
        }
        //优惠金额
        holder.getView<TextView>(R.id.tv_coupon)?.run {
            this.text = "优惠券¥${item?.coupon_price}"
        }
        //预估佣金
        holder.getView<TextView>(R.id.tv_commission)?.run {
            this.text = "预估佣金¥${item?.commission}"
        }
        //现价格
        holder.getView<TextView>(R.id.tv_price)?.run {
            this.text = "¥${item?.coupon_after_price}"
        }
        //原价格
        holder.getView<TextView>(R.id.tv_origin_price)?.run {
            // Assigning `flags` replaces every paint flag, including anti-aliasing. That is why
            // the next line turns anti-aliasing back on.
            this.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            this.paint?.isAntiAlias =   true//抗锯齿
            this.text = "¥${item?.origin_price}"
        }
        //销量
        holder.getView<TextView>(R.id.tv_sales)?.run {
            this.text = "销量${item?.month_sales}"
        }
    }
}
