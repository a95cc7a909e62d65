/*
 * A full-width dialog, closable by tapping outside, that shows a product's title, original price,
 * coupon amount, sale price and share text. The constructor only sets up the window, while bind
 * fills the views and wires the copy action. Bind must therefore be called before the dialog shows
 * anything useful, and calling it again rebinds every view and replaces the copy listener.
 */
package com.app.duolaimi.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.utils.ToastUtil

class DetailShareEarnDialog(context: Context) : Dialog(context, R.style.Theme_CustomDialog) {

    init {
        setContentView(R.layout.dialog_detail_share_earn)

        window?.attributes?.also { attributes ->
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = attributes
        }

        setCanceledOnTouchOutside(true)
    }


    /**
     * Each field is shown only when it is non-null and non-empty. Otherwise the prefixed price
     * lines would read like "原价: null 元", since string concatenation renders null as the text
     * null.
     */
    @SuppressLint("SetTextI18n")
    fun bind(title: String? = null, originalPrice: String? = null,
            coupon: String? = null, coupon_price: String? = null, info: String? = null) {

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        tvTitle.visibility = if (!title.isNullOrEmpty()) View.VISIBLE else View.GONE


        val tvOriginalPrice = findViewById<TextView>(R.id.tv_original_price)
        tvOriginalPrice.text = "原价: " + originalPrice + " 元"
        tvOriginalPrice.visibility = if (!originalPrice.isNullOrEmpty()) View.VISIBLE else View.GONE

        val tvCoupon = findViewById<TextView>(R.id.tv_coupon)
        tvCoupon.text = "优惠券: " + coupon + " 元"
        tvCoupon.visibility = if (!coupon.isNullOrEmpty()) View.VISIBLE else View.GONE

        val tvCouponPrice = findViewById<TextView>(R.id.tv_coupon_price)
        tvCouponPrice.text = "抢购价: " + coupon_price + " 元"
        tvCouponPrice.visibility = if (!coupon_price.isNullOrEmpty()) View.VISIBLE else View.GONE




        val tvInfo = findViewById<TextView>(R.id.tv_info)
        tvInfo.text = info
        tvInfo.visibility = if (!info.isNullOrEmpty()) View.VISIBLE else View.GONE



        // Only info is copied, not the title or prices, and the dialog closes after the toast.
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {

            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboardManager?.text = info
            ToastUtil.showToast("复制成功")
            dismiss()
        }

    }

}
