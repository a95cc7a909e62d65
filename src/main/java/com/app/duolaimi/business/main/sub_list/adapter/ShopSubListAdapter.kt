/*
 * Builds the list adapter from three section delegates (banner grid, category tabs and single
 * goods), each given the same context and view model, so each delegate reads its own section's
 * data from that shared view model.
 */
package com.app.duolaimi.business.main.sub_list.adapter

import android.content.Context
import com.app.duolaimi.business.main.sub_list.ShopSubListViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class ShopSubListAdapter(context:Context,viewModel: ShopSubListViewModel?): MultiItemClassifyAdapter(context) {
    init {
        addItemClassifyDelegate(ShopSubBannerDelegate(context,viewModel))
        addItemClassifyDelegate(ShopSubTabDelegate(context,viewModel))
        addItemClassifyDelegate(ShopSingleGoodDelegate(context, viewModel))
    }
}
