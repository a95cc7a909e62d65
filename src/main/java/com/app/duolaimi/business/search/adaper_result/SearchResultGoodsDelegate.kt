/*
 * Binds each product in the result view model's list to a half-width grid cell. needShow and
 * getItemSize read the same list, so the section is hidden when the list is null or empty, and
 * otherwise shows one cell per entry. convert looks up the product by position, sets a click that
 * opens its goods detail, applies margins for its column, loads the cover and fills the price and
 * sales texts.
 */
package com.app.duolaimi.business.search.adaper_result

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.app.duolaimi.R
import com.app.duolaimi.business.search.SearchResultViewModel
import com.app.duolaimi.utils.DensityUtil.dp2px
import com.app.duolaimi.utils.routeToGoodsDetail
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SearchResultGoodsDelegate(private val context: Context,private val viewModel: SearchResultViewModel?) : ItemClassifyDelegate() {

    /**
     * With a span count of 2 this returns 1, so two products share each row.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount / 2
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_bottom_good
    }

    override fun needShow(): Boolean {
        return viewModel != null && !viewModel.list.isNullOrEmpty()
    }

    override fun getItemSize(): Int {
        return viewModel?.list?.size ?: 0
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        // Position indexes straight into the list, matching the count that getItemSize reports.
        val goodBean = viewModel?.list?.let { viewModel?.list!![position] }
        // The listener is set again on every bind, so a recycled cell opens the product it now
        // shows.
        holder.convertView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                context.routeToGoodsDetail(skuId = goodBean?.skuid, cacheKey = goodBean?.cacheKey)
            }
        })
        holder.getView<ConstraintLayout>(R.id.constraint_layout_root)?.let {
            // Even positions sit in the left column with 8dp outside and 4dp inside, and odd ones
            // mirror that, which gives 8dp outer edges and an 8dp gap between the columns.
            if (position%2 == 0) {
                val marginLayoutParams = it.layoutParams as? FrameLayout.LayoutParams
                // The params are rewritten only when they differ, because assigning layoutParams
                // requests a new layout. If the parent's params are not FrameLayout ones, the
                // margins are left as they are.
                if (marginLayoutParams != null && (marginLayoutParams.marginStart != dp2px(8f) || marginLayoutParams.marginEnd != dp2px(4f))) {
                    marginLayoutParams.marginStart = dp2px(8f)
                    marginLayoutParams.marginEnd = dp2px(4f)
                    marginLayoutParams.bottomMargin = dp2px(5f)
                    marginLayoutParams.topMargin = dp2px(5f)
                    it.layoutParams = marginLayoutParams
                }
            } else {
                val marginLayoutParams = it.layoutParams as? FrameLayout.LayoutParams
                if (marginLayoutParams != null && (marginLayoutParams.marginStart != dp2px(4f) || marginLayoutParams.marginEnd != dp2px(8f))) {
                    marginLayoutParams.marginStart = dp2px(4f)
                    marginLayoutParams.marginEnd = dp2px(8f)
                    marginLayoutParams.bottomMargin = dp2px(5f)
                    marginLayoutParams.topMargin = dp2px(5f)
                    it.layoutParams = marginLayoutParams
                }
            }
        }
        // Only the top corners are rounded, with a 10dp radius.
        holder.getView<ImageView>(R.id.iv_cover)?.let {
            Glide.with(it.context)
                    .load(goodBean?.image)
                    .transform(RoundedCornersTransformation(dp2px(10f),0, RoundedCornersTransformation.CornerType.TOP))
                    .into(it)
        }
        holder.getView<TextView>(R.id.tv_title)?.text  = goodBean?.title
        holder.getView<TextView>(R.id.tv_coupon_price)?.text = "优惠券¥${goodBean?.coupon_price}"
        holder.getView<TextView>(R.id.tv_commission)?.text = "预估佣金¥${goodBean?.commission}"
        holder.getView<TextView>(R.id.tv_price)?.text = "¥${goodBean?.coupon_after_price}"
        holder.getView<TextView>(R.id.tv_origin_price)?.let {
            it.paint?.apply {
                // Assigning flags replaces every existing paint flag, so anti-aliasing has to be
                // switched back on right after.
                flags =  Paint.STRIKE_THRU_TEXT_FLAG
                isAntiAlias =  true
            }
            it.text = "¥${goodBean?.origin_price}"
        }
        holder.getView<TextView>(R.id.tv_month_sales)?.text = "销量${goodBean?.month_sales}"
    }
}
