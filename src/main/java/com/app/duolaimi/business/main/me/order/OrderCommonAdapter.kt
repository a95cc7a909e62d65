/*
 * Binds one order row from an `OrderItemBean`: the creation time, order number, commission and
 * price are each put into a format string. It also loads a rounded image, shows a status label
 * from `OrderActivity`'s status codes, shows the platform tag, and shows a divider between rows.
 * Null text fields are shown as empty strings inside their format strings rather than as the word
 * "null".
 */
package com.app.duolaimi.business.main.me.order

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.OrderItemBean
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class OrderCommonAdapter(context: Context, list: MutableList<OrderItemBean>) : CommonAdapter<OrderItemBean>(context, R.layout.item_order_child, list) {

    override fun convert(holder: BaseViewHolder, t: OrderItemBean, position: Int) {
        holder.getView<TextView?>(R.id.tv_time)?.apply {
            text = context.getString(R.string.string_key219, (t.order_createtime ?: ""))
        }
        holder.getView<ImageView>(R.id.iv_image)?.apply {
            // The corner radius is 8dp converted to pixels with a margin of 0. The placeholder
            // shows until the image loads, and it stays if `image` is null.
            Glide.with(this)
                .load(t.image)
                .transform(RoundedCornersTransformation(DensityUtil.dp2px(8f).toInt(), 0))
                .placeholder(R.drawable.shape_image_holder)
                .into(this)
        }
        holder.getView<TextView?>(R.id.tv_title)?.apply {
            text = t.title
        }
        holder.getView<TextView?>(R.id.tv_order_no)?.apply {
            text = context.getString(R.string.string_key220, (t.order_sn ?: ""))
        }
        holder.getView<TextView?>(R.id.tv_commission)?.apply {
            text = context.getString(R.string.string_key221, (t.commission_amount ?: ""))
        }
        holder.getView<TextView?>(R.id.tv_price)?.apply{
            text = context.getString(R.string.string_keyPrice, (t.product_price ?: ""))
        }
        holder.getView<TextView?>(R.id.tv_status)?.apply {
            // The label is shown only when `order_type_new` is one of the four codes matched here.
            // Any other code, including `OrderAll`, hides it as an empty code does.
            if (t.order_type_new?.isNotEmpty() == true) {
                visibility = View.VISIBLE
                when(t.order_type_new) {
                    OrderActivity.OrderPayed -> text = "已付款"
                    OrderActivity.OrderSettled -> text = "已结算"
                    OrderActivity.OrderFail -> text ="已失效"
                    OrderActivity.OrderBalance -> text = "已返现"
                    else -> visibility = View.INVISIBLE
                }
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so rows without a status
                // keep the same layout.
                visibility = View.INVISIBLE
            }

        }
        holder.getView<TextView?>(R.id.tv_tag)?.apply {
            text = t.media_name
        }
        holder.getView<View>(R.id.divider)?.apply {
            // The divider is hidden only for the item at the last index of the adapter's list, so
            // the final row has no line under it.
            isVisible = position != list.size - 1
        }

    }

}
