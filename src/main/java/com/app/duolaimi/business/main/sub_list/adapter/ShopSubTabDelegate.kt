/*
 * Supplies one list row holding a tab strip built from the view model's PDD category list, shown
 * only when that list has entries. Selecting a tab writes that category's id and name into the
 * view model and then calls getPddGoodsList(true).
 */
package com.app.duolaimi.business.main.sub_list.adapter

import android.content.Context
import com.app.duolaimi.R
import com.app.duolaimi.business.main.sub_list.ShopSubListViewModel
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.view.CustomTabLayout
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class ShopSubTabDelegate(
    private val context: Context,
    private val viewModel: ShopSubListViewModel?
) : ItemClassifyDelegate() {

    override fun needShow(): Boolean {
        return viewModel?.pddCateBean?.list?.isNotEmpty() == true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.layout_tab_layout
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        holder.getView<CustomTabLayout>(R.id.tab_layout)?.let { tablayout ->
            if (tablayout.tag != viewModel?.pddCateBean) {
                tablayout.tag = viewModel?.pddCateBean
                tablayout.removeAllTabs()
                viewModel!!.pddCateBean!!.list!!.forEach {
                    val tab = tablayout.newTab()
                    tab.text = it.name
                    tablayout.addTab(tab)
                }

                tablayout.addOnTabSelectedListener(object : CustomTabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: CustomTabLayout.Tab) {
                        // The selected tab's position is used as the index into the category list,
                        // which matches because tabs were added in list order.
                        viewModel!!.cat_id = viewModel.pddCateBean?.list?.getSafeItem(tab.position)?.id
                        viewModel.keyWords = viewModel.pddCateBean?.list?.getSafeItem(tab.position)?.name
                        viewModel.getPddGoodsList(true)
                    }

                    // Tapping the tab that is already selected does nothing, so it starts no new
                    // load.
                    override fun onTabReselected(tab: CustomTabLayout.Tab) {

                    }

                    override fun onTabUnselected(tab: CustomTabLayout.Tab) {

                    }
                })
            }
        }
    }

    override fun getItemSize(): Int {
        return 1
    }
}
