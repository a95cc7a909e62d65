/*
 * Builds the shop category list from three row delegates: the category pager, the sort header and
 * the goods list.
 */
package com.app.duolaimi.business.main.shop.adapter_category

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.app.duolaimi.business.main.shop.ShopCategoryViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

/**
 * 商城分类的适配器
 */
class ShopCategoryAdapter(context: Context,viewModel: ShopCategoryViewModel?, fm: FragmentManager?): MultiItemClassifyAdapter(context) {

    /**
     * The same view model is handed to each delegate, so the header's sort choice and the goods
     * list share one state.
     */
    init {
        // 八个类目
        addItemClassifyDelegate(CategoryItemDelegate(context,viewModel,fm))
        // 分类列表头部
        addItemClassifyDelegate(CategoryListHeaderDelegate(context,viewModel))
        // 加载列表
        addItemClassifyDelegate(CategoryBottomGoodsDelegate(context,viewModel))
    }

}
