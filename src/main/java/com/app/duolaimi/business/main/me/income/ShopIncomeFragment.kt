/*
 * Shows a shop's income, order and commission figures for this month, last month, today and
 * yesterday. onCreateView inflates fragment_shop_income and stores it in contentView. Data arrives
 * later through updateIncome, which finds each TextView on that view and writes the matching
 * IncomeBean field, so it must only be called while the view exists.
 */
package com.app.duolaimi.business.main.me.income

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.bean.IncomeBean

class ShopIncomeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_shop_income, container, false)
        return contentView
    }

    private var income: IncomeBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateIncome(income)
    }

    fun updateIncome(income: IncomeBean?) {
        // A null bean leaves the labels showing whatever text they already had; a report that
        // comes before the view exists is kept and shown once the view is created.
        if (income == null) return
        this.income = income
        if (view == null) return
        // 收益统计
        requireView().findViewById<TextView>(R.id.tv_month_income).text = income.CurrentMonthPayMentPrice ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_pre_month_income).text = income.UpMonthPayMentPrice ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_today_income).text = income.TodayPayMentPrice ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_yes_income).text = income.YesTodayPayMentPrice ?: "0.0"
        // 订单统计
        requireView().findViewById<TextView>(R.id.tv_month_order).text = income.CurrentMonthOrderCount ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_pre_month_order).text = income.UpMonthOrderCount ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_today_order).text = income.TodayOrderCount ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_yes_order).text = income.YesTodayOrderCount ?: "0.0"
        // 佣金统计
        requireView().findViewById<TextView>(R.id.tv_month_commission).text = income.CurrentMonthReceiveEffect ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_pre_month_commission).text = income.UpMonthReceiveEffect ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_today_commission).text = income.TodayReviceEffect ?: "0.0"
        requireView().findViewById<TextView>(R.id.tv_yes_commission).text = income.YesTodayReviceEffect ?: "0.0"

        // 店长升级相关逻辑
        // The upgrade row is always hidden and loses any click listener, whatever the user's level
        // or partner status.
        requireView().findViewById<LinearLayout>(R.id.ll_upgrade).setOnClickListener(null)
        requireView().findViewById<LinearLayout>(R.id.ll_upgrade).visibility = View.GONE
    }
}
