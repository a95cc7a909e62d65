/*
 * Fills a two-column product card grid on the category page from the view model's
 * shopBottomGoodsList, with one card for each entry. Each card takes half the outer span and gets
 * side margins based on whether its position is even or odd. It loads a picture with rounded top
 * corners that opens the goods detail screen when tapped, and fills in title, coupon, commission,
 * price and sales text from the bean.
 */
package com.app.duolaimi.business.main.shop.adapter_category

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.app.duolaimi.R
import com.app.duolaimi.business.main.shop.ShopCategoryViewModel
import com.app.duolaimi.utils.DensityUtil.dp2px
import com.app.duolaimi.utils.routeToGoodsDetail
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class CategoryBottomGoodsDelegate(
    private val context: Context,
    private val viewModel: ShopCategoryViewModel?
) :
    ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_bottom_good
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        // Integer division by two: a span count of 2 gives each card 1 column, so two cards share
        // a row.
        return spanCount / 2
    }

    override fun getItemSize(): Int {
        // The item count and needShow both read the same list, so a null view model gives zero
        // items and hides the section.
        return viewModel?.shopBottomGoodsList?.size ?: 0
    }

    override fun needShow(): Boolean {
        return viewModel?.shopBottomGoodsList?.isNotEmpty() == true
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        val bean = viewModel?.shopBottomGoodsList?.get(position)

        //布局
        val clRoot = holder.getView<ConstraintLayout>(R.id.cl_root)
        clRoot?.run {
            // Even positions get 8dp start and 4dp end, and odd positions get the mirror, so two
            // neighbouring cards are 8dp apart in total and each outer edge is 8dp.
            if (position % 2 == 0) {
                val layoutParams = this.layoutParams as? FrameLayout.LayoutParams
                // Only start and end are checked, so a recycled card that already has this
                // column's margins skips the write. Top and bottom are 5dp in both branches, so
                // they need no check.
                if (layoutParams != null && (layoutParams.marginStart != dp2px(8f) || layoutParams.marginEnd != dp2px(
                        4f
                    ))
                ) {
                    layoutParams.apply {
                        this.marginStart = dp2px(8f)
                        this.marginEnd = dp2px(4f)
                        this.bottomMargin = dp2px(5f)
                        this.topMargin = dp2px(5f)
                    }
                    // Assigning layoutParams back to the view is what applies the changed margins
                    // to the layout.
                    this.layoutParams = layoutParams
                }
            } else {
                val layoutParams = this.layoutParams as? FrameLayout.LayoutParams
                if (layoutParams != null && (layoutParams.marginStart != dp2px(4f) || layoutParams.marginEnd != dp2px(
                        8f
                    ))
                ) {
                    layoutParams.apply {
                        this.marginStart = dp2px(4f)
                        this.marginEnd = dp2px(8f)
                        this.bottomMargin = dp2px(5f)
                        this.topMargin = dp2px(5f)
                    }
                    this.layoutParams = layoutParams
                }
            }
        }

        //图片
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        ivIcon?.run {
            Glide.with(ivIcon.context).load(bean?.image)
                .transform(RoundedCornersTransformation(dp2px(10f), 0, RoundedCornersTransformation.CornerType.TOP))
                .placeholder(R.mipmap.icon_image_holder)
                .into(this)
            ivIcon.setOnClickListener {
                // Only a tap on the picture, not on the whole card, opens the detail screen, using
                // the skuid and cacheKey of the bean bound to this card.
                ivIcon.context.routeToGoodsDetail(skuId = bean?.skuid, cacheKey = bean?.cacheKey)

            }
        }
        //标题
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle?.text = bean?.title

        //券
        val tv_juan = holder.getView<TextView>(R.id.tv_juan)
        tv_juan?.run {
            // If bean is null, the string template prints "null" in place of the value. The same
            // holds for each text field below.
            text = "优惠券¥${bean?.coupon_price}"
        }
        //预估佣金
        val tvCommission = holder.getView<TextView>(R.id.tv_commission)
        tvCommission?.run {
            text = "预估佣金¥${bean?.commission}"
        }
        //券后价
        val tvReal_price = holder.getView<TextView>(R.id.tv_current_price)
        tvReal_price?.run {
            text = "¥${bean?.coupon_after_price}"
        }
        //原价
        val tvO_price = holder.getView<TextView>(R.id.tv_origin_price)
        tvO_price?.run {
            // Assigning flags replaces every paint flag with strike-through and clears
            // anti-aliasing, so the next line turns anti-aliasing back on.
            paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            paint?.isAntiAlias = true
            text = "¥${bean?.origin_price}"
        }
        //销量
        val tvSell_num = holder.getView<TextView>(R.id.tv_sell_num)
        tvSell_num?.run {
            text = "销量${bean?.month_sales}"
        }
    }
}
