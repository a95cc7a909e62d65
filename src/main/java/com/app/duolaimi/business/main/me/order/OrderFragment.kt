/*
 * Builds a five-tab order screen in which each tab is an OrderChildFragment that carries this
 * fragment's plaformType and its own status code. All tabs are handed to BaseViewPagerAdapter on
 * the child fragment manager, and the CustomTabLayout is then bound to that pager. plaformType has
 * to be set before onViewCreated runs, because it is copied into each child only at that point.
 * Titles and fragments are paired by list index.
 */
package com.app.duolaimi.business.main.me.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout

/**
 * 订单
 */
class OrderFragment : BaseFragment() {

    /**
     * Read only in onViewCreated, so a change made after the view exists does not reach tabs that
     * are already built.
     */
    var plaformType: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setContentView(inflater.inflate(R.layout.fragment_order, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titles = ArrayList<String>().apply {
            add("全部订单")
            add("已付款")
            add("已结算")
            add("已返现")
            add("已失效")
        }
        // The status codes do not follow tab order: the fourth tab gets "4" and the fifth gets
        // "3". Reordering either list breaks the pairing between titles and fragments, which is
        // index-based.
        val fragments = ArrayList<OrderChildFragment>().apply {
            val fragment0 = OrderChildFragment()
            fragment0.plaformType = plaformType
            fragment0.status = OrderActivity.OrderAll
            add(fragment0)

            val fragment1 = OrderChildFragment()
            fragment1.plaformType = plaformType
            fragment1.status = OrderActivity.OrderPayed
            add(fragment1)

            val fragment2 = OrderChildFragment()
            fragment2.plaformType = plaformType
            fragment2.status = OrderActivity.OrderSettled
            add(fragment2)

            val fragment3 = OrderChildFragment()
            fragment3.plaformType = plaformType
            fragment3.status = OrderActivity.OrderBalance
            add(fragment3)

            val fragment4 = OrderChildFragment()
            fragment4.plaformType = plaformType
            fragment4.status = OrderActivity.OrderFail
            add(fragment4)
        }
        requireView().findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = BaseViewPagerAdapter(childFragmentManager, fragments, titles)
        }
        // Runs after the pager's adapter is set, so the tab layout can take its tabs from that
        // adapter.
        requireView().findViewById<CustomTabLayout>(R.id.tab_layout).setupWithViewPager(
            requireView().findViewById(R.id.view_pager)
        )
    }
}
