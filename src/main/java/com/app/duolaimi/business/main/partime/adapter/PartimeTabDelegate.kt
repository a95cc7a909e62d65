/*
 * Supplies one full-width tab bar that sets the sort order for the part-time task list. It appears
 * only while the view model's task list is non-empty. On the first bind it adds four tabs and a
 * selection listener, and later binds leave them alone. Selecting a tab writes a sort constant
 * into the view model and asks it to load the list again.
 */
package com.app.duolaimi.business.main.partime.adapter

import android.content.Context

import com.app.duolaimi.R
import com.app.duolaimi.business.main.partime.PartTimeViewModel
import com.app.duolaimi.view.CustomTabLayout
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class PartimeTabDelegate(private val context: Context, private val viewModel: PartTimeViewModel?) :
    ItemClassifyDelegate() {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_partime_tab
    }

    override fun needShow(): Boolean {
        // The bar and the task rows share the same condition, so they appear and disappear
        // together.
        return viewModel?.taskList?.isNotEmpty() ?: false
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        val tabLayout = holder.getView(R.id.custom_tab_layout) as CustomTabLayout?
        if ((tabLayout?.tabCount ?: 0) == 0) {
            // Tab order matters because the listener maps sort modes by tab position.
            tabLayout?.addTab(tabLayout.newTab()?.apply {
                text = context.getString(R.string.string_key64)
            }!!)
            tabLayout?.addTab(tabLayout.newTab()?.apply {
                text = context.getString(R.string.string_key63)
            }!!)
            tabLayout?.addTab(tabLayout.newTab()?.apply {
                text = context.getString(R.string.string_key251)
            }!!)
            tabLayout?.addTab(tabLayout.newTab()?.apply {
                text = context.getString(R.string.string_key252)
            }!!)

            tabLayout?.addOnTabSelectedListener(object : CustomTabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: CustomTabLayout.Tab) {
                    // Positions 0 to 2 map to default, recommend and newest, and any other
                    // position, here only 3, maps to high.
                    when (tab.position) {
                        0 -> {
                            viewModel?.sort = PartTimeViewModel.SORT_DEFAULT
                        }

                        1 -> {
                            viewModel?.sort = PartTimeViewModel.SORT_RECOMMEND
                        }

                        2 -> {
                            viewModel?.sort = PartTimeViewModel.SORT_NEWEST
                        }

                        else -> {
                            viewModel?.sort = PartTimeViewModel.SORT_HIGH
                        }
                    }

                    // Passes true to getPartTimeList after the sort field is updated, so the
                    // request uses the new sort.
                    viewModel?.getPartTimeList(true)
                }

                // Deselecting a tab does nothing, because the newly selected tab's callback
                // handles the change.
                override fun onTabUnselected(tab: CustomTabLayout.Tab) {
                }

                // Tapping the already-selected tab triggers no reload.
                override fun onTabReselected(tab: CustomTabLayout.Tab) {
                }
            })
        }
    }
}
