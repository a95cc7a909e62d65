/*
 * Registers the six section delegates of the shop tab, all sharing one ShopViewModel, in the order
 * banner, recommendation, announcement, horizontal goods, category and bottom goods, matching the
 * index labels at the end of each line.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.content.Context

import com.app.duolaimi.business.main.shop.ShopViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class ShopTabAdapter(context: Context,  viewModel: ShopViewModel?): MultiItemClassifyAdapter(context) {
    init {
        addItemClassifyDelegate(ShopTabBannerDeleaget(context, viewModel))          //banner 0
        addItemClassifyDelegate(ShopTabRecommendDelegate(context, viewModel))       //推荐 1
        addItemClassifyDelegate(ShopTabAnnnounceDelegate(context, viewModel))       //公告 2
        addItemClassifyDelegate(ShopTabHorizontalGoodsDelegate(context, viewModel)) //横向商品推荐 3
        addItemClassifyDelegate(ShopTabCategoryDelegate(context, viewModel))        //分类 4
        addItemClassifyDelegate(ShopBottomGoodsDelegate(context, viewModel))        //底部商品 5
    }
}
