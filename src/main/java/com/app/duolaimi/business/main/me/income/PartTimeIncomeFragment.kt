/*
 * Shows part-time task earnings and task counts for this month, last month, today and yesterday.
 * The host activity calls updateIncome with the fetched report, which writes into the inflated
 * view's text fields and hides the upgrade row.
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

class PartTimeIncomeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater.inflate(R.layout.fragment_part_time_income, container, false))
        return getContentView()
    }

    private var income: IncomeBean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateIncome(income)
    }

    fun updateIncome(income: IncomeBean?) {
        // A null report leaves the current text untouched. A report that comes before the view
        // exists is kept and shown once the view is created.
        if (income == null) return
        this.income = income
        view?.let {
            // Each field falls back to the text 0.0 when the report leaves it null, including the
            // count fields.
            it.findViewById<TextView>(R.id.tv_month_commission).text = income.CurrentMonthReviceTaskPrice ?: "0.0"
            it.findViewById<TextView>(R.id.tv_pre_month_commission).text = income.UpMonthReviceTaskPrice ?: "0.0"
            it.findViewById<TextView>(R.id.tv_today_commission).text = income.TodayReviceTaskPrice ?: "0.0"
            it.findViewById<TextView>(R.id.tv_yes_commission).text = income.YesTodayReviceTaskPrice ?: "0.0"
            it.findViewById<TextView>(R.id.tv_month_task).text = income.CurrentMonthReviceTaskCount ?: "0.0"
            it.findViewById<TextView>(R.id.tv_today_task).text = income.TodayReviceTaskCount ?: "0.0"

            it.findViewById<TextView>(R.id.tv_pre_month_task).text = income.UpMonthReviceTaskCount ?: "0.0"
            it.findViewById<TextView>(R.id.tv_yes_task).text = income.YesTodayReviceTaskCount ?: "0.0"
        }

        view?.let {
            // Runs on every update: the upgrade row loses any click listener and is removed from
            // layout.
            it.findViewById<LinearLayout>(R.id.ll_upgrade).setOnClickListener(null)
            it.findViewById<LinearLayout>(R.id.ll_upgrade).visibility = View.GONE
        }
    }
}
