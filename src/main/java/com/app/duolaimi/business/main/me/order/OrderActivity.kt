/*
 * Hosts the order list as three tabbed pages, one `OrderFragment` per shopping platform, and puts
 * a toolbar action that opens `FindOrderActivity`. The companion object holds the string codes
 * that the order screens share. The status codes are matched against item fields in
 * `OrderCommonAdapter`. The platform codes are given to each page as its `plaformType`.
 */
package com.app.duolaimi.business.main.me.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout
import com.app.duolaimi.view.CustomViewPager
import com.app.duolaimi.view.ToolBarView

class OrderActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        // The toolbar's right-hand text is the only way into the manual order lookup screen.
        findViewById<ToolBarView>(R.id.tool_bar).setRightTextClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@OrderActivity, FindOrderActivity::class.java))
            }
        })

        // The titles are added in the same order as `fragmentList`, so each tab title sits at the
        // same index as its page. Reordering one list without the other would mislabel the tabs.
        val titleList = mutableListOf<String>()
        titleList.add(getString(R.string.string_key217))
        titleList.add(getString(R.string.string_key216))
        titleList.add(getString(R.string.string_key218))
        val fragmentList = mutableListOf<Fragment>()
        fragmentList.add(OrderFragment().apply {
            plaformType = Platform_TB
        })
        fragmentList.add(OrderFragment().apply {
            plaformType = Platform_JD
        })
        fragmentList.add(OrderFragment().apply {
            plaformType = Platform_PDD
        })
        val viewPager = findViewById<CustomViewPager>(R.id.view_pager)
        viewPager.adapter = BaseViewPagerAdapter(supportFragmentManager, fragmentList, titleList)
        // The limit equals the page count of 3, so all three pages stay created and switching tabs
        // does not rebuild them.
        viewPager.offscreenPageLimit = fragmentList.size
        findViewById<CustomTabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)


    }

    /**
     * These are the status codes as the server sends them. The adapter compares them as strings
     * with `order_type_new`, and `OrderAll` has no label there.
     */
    companion object{
        const val OrderAll = "0"                // 全部
        const val OrderPayed = "1"              // 已付款
        const val OrderSettled = "2"            // 已结算
        const val OrderFail = "3"               // 已失效
        const val OrderBalance = "4"            // 已返现

        /**
         * Platform codes are sent to the server as they are. They are not consecutive, so they
         * cannot be derived from the tab index.
         */
        const val Platform_TB = "1"             // 淘宝
        const val Platform_JD = "3"             // 京东
        const val Platform_PDD = "4"            // 拼多多
    }
}
