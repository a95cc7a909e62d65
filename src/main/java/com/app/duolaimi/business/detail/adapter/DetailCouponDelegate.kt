/*
 * Binds the single full-width coupon card on the goods detail page, and only when the detail's
 * coupon price is a positive number. It shows the whole-number part of the coupon amount. It also
 * shows the coupon validity period, rewritten from "YYYY-MM-DD hh:mm:ss" form into a "MM月DD日 ~
 * MM月DD日" range. A shop remark is shown when one exists. The discount, reduction and
 * full-reduction labels in the layout are always hidden.
 */
package com.app.duolaimi.business.detail.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.business.detail.GoodsDetailViewModel
import com.app.duolaimi.utils.getSafeItem
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

/**
 * 描述：详情页优惠信息
 */
class DetailCouponDelegate(
    private val context: Context,
    private val viewModel: GoodsDetailViewModel?
) :
    ItemClassifyDelegate() {

    /**
     * The coupon price must be non-empty and parse with `toFloat` to more than zero, so a value of
     * "0" or "0.00" hides the card.
     */
    override fun needShow(): Boolean = !viewModel?.goodsDetail?.coupon_price.isNullOrEmpty() && viewModel?.goodsDetail?.coupon_price!!.toFloat()>0

    override fun getItemSize(): Int = 1

    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount

    override fun getItemViewLayoutId(): Int = R.layout.item_coupon_delegate

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        // Binds nothing when the detail is missing.
        val goodInfo = viewModel?.goodsDetail ?: return
        // These three labels are hidden on every bind, whatever the data holds.
        holder.getView<View>(R.id.tv_discount)?.run {
            visibility = View.GONE
        }
        holder.getView<View>(R.id.tv_reduction)?.run {
            visibility = View.GONE
        }
        holder.getView<View>(R.id.tv_full_reduction)?.run {
            visibility = View.GONE
        }
        holder.getView<TextView>(R.id.tv_price)?.run {
            //优惠券面额
            if (!goodInfo.coupon_price.isNullOrEmpty()) {
                // Keeps only the part before the first dot, so "10.50" shows as "10". A value with
                // no dot is shown as it is.
                val intStr: String? = if (goodInfo.coupon_price!!.contains(".")) {
                    goodInfo.coupon_price?.split(".")?.get(0)
                } else {
                    goodInfo.coupon_price
                }
                this.text = intStr
            }
        }
        holder.getView<TextView>(R.id.tv_coupon_time)?.run {
            // Both times are cut at the first space to drop the clock part. The date is then split
            // on "-", and indices 1 and 2 become month and day, so "YYYY-MM-DD hh:mm:ss" becomes
            // "MM月DD日". A value with no space is shown unchanged.
            var startTime = goodInfo.coupon_start_time
            var endTime = goodInfo.coupon_end_time

            //开始时间
            if (startTime != null) {
                if (startTime.contains(" ")) {
                    startTime = startTime.split(" ")[0]
                    if (startTime.contains("-")) {
                        startTime = startTime.split("-").let {
                            if (it.isNotEmpty()) {
                                "${it.getSafeItem(1)}月${it.getSafeItem(2)}日"
                            } else {
                                startTime
                            }
                        }
                    }
                }
            }
            //结束时间
            if (endTime != null) {
                if (endTime.contains(" ")) {
                    endTime = endTime.split(" ")[0]
                    if (endTime.contains("-")) {
                        endTime = endTime.split("-").let {
                            if (it.isNotEmpty()) {
                                "${it.getSafeItem(1)}月${it.getSafeItem(2)}日"
                            } else {
                                endTime
                            }
                        }
                    }
                }
            }
            // The two dates are joined with " ~ ".
            this.text = "$startTime ~ $endTime"
        }
        //店铺活动提示
        holder.getView<TextView>(R.id.tv_reason)?.run {
            text = goodInfo.remark
            // Hidden when the remark is null or empty.
            isVisible = !goodInfo.remark.isNullOrEmpty()
        }
    }
}
