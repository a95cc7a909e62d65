/*
 * Binds one row for each entry of the activity's signBean.integralGood list. The row count and
 * whether the section shows both read that list through the nullable activity, and convert reads
 * it again at bind time. Each row shows the good's image (loaded with Glide), title, remark, a
 * struck-through price that is hidden when empty, and the points needed. Its exchange button
 * routes to the exchange screen with the good's id.
 */
package com.app.duolaimi.business.sign

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.routeToExchangeActivity
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class SignItemDelegate(private val activity: SignActivity?) : ItemClassifyDelegate() {

    /**
     * Returns 0 when the activity, signBean or list is null, so the adapter asks for no rows.
     */
    override fun getItemSize(): Int {
        return activity?.signBean?.integralGood?.size ?: 0
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_sign_content_item
    }

    /**
     * True only for a non-null, non-empty list, matching a non-zero getItemSize.
     */
    override fun needShow(): Boolean {
        return !activity?.signBean?.integralGood.isNullOrEmpty()
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        if (activity == null) {
            return
        }

        // Any null along activity → signBean → integralGood → item ends the bind without touching
        // the row's views.
        val signBean = activity.signBean ?: return

        val integralGood = signBean.integralGood ?: return

        val goodBean = integralGood.getSafeItem(position) ?: return

        val iv = holder.getView<ImageView>(R.id.iv)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        val tvIntegral = holder.getView<TextView>(R.id.tv_integral)
        val tvExchange = holder.getView<TextView>(R.id.tv_exchange)

        iv?.let {
            Glide.with(it).load(goodBean.goodimage).into(it)
        }
        tvTitle?.text = goodBean.goodtitle
        tvDesc?.text = goodBean.goodremark
        // The strike-through flag is OR-ed in, so other paint flags stay set, and setting it again
        // on a rebind changes nothing.
        tvPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
        // Hidden when goodprice is null or empty, yet the text below is still set, with "" in
        // place of null.
        tvPrice?.isVisible = !goodBean.goodprice.isNullOrEmpty()
        tvPrice?.text = activity.getString(R.string.string_keyPrice, goodBean.goodprice ?: "")
        tvIntegral?.text = goodBean.needintergral
        // The listener captures this position's goodBean, so each bind replaces the target id.
        tvExchange?.setOnClickListener {
            activity.routeToExchangeActivity(goodBean.id)
        }
    }
}
