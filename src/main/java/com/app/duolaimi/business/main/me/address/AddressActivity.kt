/*
 * Drives a three-level province, city and area picker: a tab strip holds one tab per level, and
 * one RecyclerView lists the options AddressViewModel loaded for the current level. Tapping an
 * item writes its name on that level's tab, adds or reuses the next tab, selects it and asks the
 * view model for the item's children. Tapping an area returns all three names as the result and
 * finishes. Picking an earlier tab drops the tabs after it and tells the view model which level to
 * show. The adapter keeps the view model's addressList, and recyclerPageNotify triggers each
 * redraw.
 */
package com.app.duolaimi.business.main.me.address

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.AddressItemBean
import com.app.duolaimi.view.CustomTabLayout
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : BaseActivity() {

    private var adapter: AddressAdapter? = null

    var viewModel: AddressViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        // Must run before initView, because AddressAdapter's constructor reads
        // viewModel.addressList; a null view model would bind a separate empty list.
        viewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        initView()
        initObserver()
        initData()
    }

    private fun initView() {
        adapter = AddressAdapter()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        // The first tab is tagged 0; every tag is the level index that onTabSelected reads back as
        // an Int.
        tab_layout?.addTab(
            tab_layout?.newTab()?.apply {
                text = resources.getString(R.string.string_key192)
            }?.apply {
                tag = 0
            }!!
        )
        tab_layout.addOnTabSelectedListener(object :
            CustomTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: CustomTabLayout.Tab) {
                // Tabs get Int tags only from initView or checkTab, so this cast holds for every
                // tab.
                val selectPosition = tab.getTag() as Int
                removeTabWhileSelect(selectPosition)
                viewModel?.selectAddress(selectPosition)
            }
            override fun onTabUnselected(tab: CustomTabLayout.Tab) {}
            override fun onTabReselected(tab: CustomTabLayout.Tab) {}
        })
    }

    private fun initData() {
        // Loads the top level of the list.
        viewModel?.getAddress(AddressViewModel.AddressTypeProvince)
    }

    private fun initObserver(){
        // Every notification redraws the whole list, so the view model must refill the same list
        // instance it handed the adapter.
        viewModel?.recyclerPageNotify?.observe(this, Observer {
            adapter?.notifyDataSetChanged()
        })
    }

    /**
     * 选择了某级别tab时，删除掉下级所有tab
     */
    private fun removeTabWhileSelect(position : Int) {
        val count = tab_layout.getTabCount()
        val removeList = ArrayList<Int>()
        // Indices are gathered from highest to lowest so each removal leaves the others in place;
        // with three tabs and position 0, tab 2 goes first, then tab 1.
        for (i in count - 1 downTo 0) {
            if (i > position) {
                removeList.add(i)
            }
        }
        if (removeList.isNotEmpty()) {
            for (num in removeList) {
                tab_layout.removeTabAt(num)
            }
        }
        val tabView = tab_layout.getTabAt(position)
        // The kept tab goes back to the placeholder label that new tabs use.
        tabView?.text = resources.getString(R.string.string_key192)
    }

    /**
     * 检查当前是否有指定位置的tab，没有则添加
     */
    private fun checkTab(position : Int) : CustomTabLayout.Tab{
        // A new tab is appended at the end, so it lands at position only when exactly position
        // tabs already exist; callers ask for level 1 or 2 in that order.
        var tabView = tab_layout.getTabAt(position)
        if (tabView == null) {
            tabView = tab_layout?.newTab()!!
            tabView.tag = position
            tab_layout.addTab(tabView)
        }
        return tabView
    }

    internal fun updateTabView(selectPosition : Int, name : String){
        // selectPosition is the level just picked. Levels 0 and 1 make sure the next tab exists,
        // label the current tab with the name, reset the next tab to the placeholder and select
        // it.
        when (selectPosition) {
            0 -> {
                checkTab(1)
                val tab0 = tab_layout.getTabAt(0)
                tab0?.text = name
                val tab1 = tab_layout.getTabAt(1)
                tab1?.text = resources.getString(R.string.string_key192)
                tab_layout.selectTab(tab_layout.getTabAt(1), true)
            }
            1 -> {
                checkTab(2)
                val tab1 = tab_layout.getTabAt(1)
                tab1?.text = name
                val tab2 = tab_layout.getTabAt(2)
                tab2?.text = resources.getString(R.string.string_key192)
                tab_layout.selectTab(tab_layout.getTabAt(2), true)
            }
            else -> {
                val tab2 = tab_layout.getTabAt(2)
                tab2?.text = name
                tab_layout.selectTab(tab_layout.getTabAt(2), true)
            }
        }
    }

    inner class AddressAdapter : CommonAdapter<AddressItemBean>
        (this@AddressActivity, R.layout.item_change_address, viewModel?.addressList ?: ArrayList()) {

        override fun convert(holder: BaseViewHolder, t: AddressItemBean, position: Int) {
            val contentText = holder.getView<TextView>(io.rong.imkit.R.id.tv_content)
            contentText?.text = t.f_AreaName
            contentText?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (t.isProvince) {
                        viewModel?.selectProvince = t
                        // The province is saved before its children at level 1 are requested,
                        // using its area id.
                        updateTabView(0, t.f_AreaName ?: "")
                        viewModel?.getAddress(AddressViewModel.AddressTypeCity, t.f_AreaId)
                    } else if (t.isCity) {
                        updateTabView(1, t.f_AreaName ?: "")
                        viewModel?.selectCity = t
                        viewModel?.getAddress(AddressViewModel.AddressTypeArea, t.f_AreaId)
                    } else if (t.isArea) {
                        updateTabView(2, t.f_AreaName ?: "")
                        viewModel?.selectArea = t
                        // Any level left unchosen is sent as an empty string.
                        val intent = Intent()
                        intent.putExtra("province", viewModel?.selectProvince?.f_AreaName ?: "")
                        intent.putExtra("city", viewModel?.selectCity?.f_AreaName ?: "")
                        intent.putExtra("area", viewModel?.selectArea?.f_AreaName ?: "")
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            })
        }

    }

}
