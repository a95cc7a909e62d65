/*
 * Supplies one list row that shows the view model's shop tab entries as a five-column grid of
 * ShopCategoryBannerAdapter cells, and only when that list has entries.
 */
package com.app.duolaimi.business.main.sub_list.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.sub_list.ShopSubListViewModel
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class ShopSubBannerDelegate(
    private val context: Context,
    private val viewModel: ShopSubListViewModel?
) : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_sub_banner
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun needShow(): Boolean {
        return viewModel?.shopTabListBean?.list?.isNotEmpty() == true
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        holder.getView<RecyclerView>(R.id.recyclerview).let {
            // The tag remembers the bean last bound; a bean not equal to it gets a new layout
            // manager and a new adapter, which also picks up the current platform, while an equal
            // bean only refreshes the adapter already in place instead of rebuilding the grid on
            // every bind.
            if (it?.tag != viewModel?.shopTabListBean) {//数据改变重新生成Adapter
                it?.tag = viewModel?.shopTabListBean
                it?.layoutManager = GridLayoutManager(context, 5)
                it?.adapter = ShopCategoryBannerAdapter(
                    viewModel?.platform,
                    context,
                    viewModel!!.shopTabListBean!!.list!!
                )
            } else {
                it?.adapter?.notifyDataSetChanged()
            }
        }
    }
}
