/*
 * Renders the single header row of the sign-in list from the activity's signBean: the streak
 * count, a sign button and a horizontal strip of days. The header appears only after signBean is
 * set. The button calls the activity's sign method unless todaySign is "1". The day strip is its
 * own RecyclerView with an inner CommonAdapter, and it is rebuilt only when the header is bound to
 * a different signBean. Each day cell shows whether that day is finished and how many extra points
 * it gives over the first day.
 */
package com.app.duolaimi.business.sign

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.SignData
import com.app.duolaimi.utils.getSafeItem
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter

class SignHeaderDelegate(private val activity: SignActivity?) : ItemClassifyDelegate() {

    override fun getItemSize(): Int {
        // Always exactly one header row.
        return 1
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_sign_header
    }

    override fun needShow(): Boolean {
        // The header stays hidden until the activity has a signBean.
        return activity?.signBean != null
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        val signLabel = holder.getView<TextView>(R.id.tv_sign_label)
        val recyclerSign = holder.getView<RecyclerView>(R.id.recycler_sign)
        val sign = holder.getView<TextView>(R.id.tv_sign)
        signLabel?.text = "已连续签到" + activity?.signBean?.signDay + "天"
        // When todaySign is "1" the listener is cleared, so the button ignores taps; any other
        // value, including null, lets a tap call sign().
        if ("1" == activity?.signBean?.todaySign) {
            sign?.text = activity.getString(R.string.string_key286)
            sign?.setOnClickListener(null)
        } else {
            sign?.text = activity?.getString(R.string.string_key285)
            sign?.setOnClickListener {
                activity?.sign()
            }
        }
        val signData: List<SignData>? = activity?.signBean?.signData
        // Without day data the strip keeps whatever adapter it already had.
        if (signData.isNullOrEmpty().not()) {
            // 绑定相同的对象
            if (recyclerSign?.tag != activity?.signBean) {
                recyclerSign?.tag = activity?.signBean
                recyclerSign?.run {
                    layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    adapter = SignItemAdapter(signData!!)

                }
            }
        }
    }

    private inner class SignItemAdapter(list: List<SignData>) : CommonAdapter<SignData>(activity!!, R.layout.item_adapter_sign_data, list) {

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, t: SignData, position: Int) {
            val checkedLayout = holder.getView<View>(R.id.ll_check)
            val checkText = holder.getView<TextView>(R.id.tv_check_text)
            val uncheckLayout = holder.getView<View>(R.id.ll_uncheck)
            val uncheckText = holder.getView<TextView>(R.id.tv_uncheck_text)
            val signCount = holder.getView<TextView>(R.id.tv_sign_count)
            // An isFinish of "1" shows the checked layout and any other value shows the unchecked
            // one; both layouts show detailDate.
            val isCheckState = "1" == t.isFinish
            if (isCheckState) {
                checkedLayout?.isVisible = true
                uncheckLayout?.isVisible = false
                checkText?.text = t.detailDate
            } else {
                checkedLayout?.isVisible = false
                uncheckLayout?.isVisible = true
                uncheckText?.text = t.detailDate
            }
            // Compares this position's points with the first day's points. With a first day of 5
            // and this day of 10 the cell shows "+5", and equal values show "+0". A lower value,
            // or either value missing, leaves the count hidden.
            val item = list.getSafeItem(position)
            val dayItem = list[0]
            signCount?.isVisible = false
            if (item?.signIntegral.isNullOrEmpty().not() && dayItem?.signIntegral.isNullOrEmpty().not()) {
                val itemIntegral = item?.signIntegral?.toInt() ?: 0
                val rootIntegral = dayItem?.signIntegral?.toInt() ?: 0
                if (itemIntegral >= rootIntegral) {
                    signCount?.isVisible = true
                    signCount?.text = "+${(itemIntegral - rootIntegral)}"
                }
            }
        }

    }
}
