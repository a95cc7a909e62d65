/*
 * Builds the task detail list from PartTimeHeaderDelegate, PartTimeClaimDelegate,
 * PartTimeClaim2Delegate and PartTimeTipsDelegate, registered in that order, all sharing one
 * PartTimeDetailViewModel.
 */
package com.app.duolaimi.business.main.partime.adapter_detail

import android.content.Context

import com.app.duolaimi.business.main.partime.PartTimeDetailViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class PartTimeDetailAdapter(context: Context, viewModel: PartTimeDetailViewModel?) :
    MultiItemClassifyAdapter(context) {

    init {
        addItemClassifyDelegate(PartTimeHeaderDelegate(viewModel))
        addItemClassifyDelegate(PartTimeClaimDelegate(context, viewModel))
        addItemClassifyDelegate(PartTimeClaim2Delegate(context, viewModel))
        addItemClassifyDelegate(PartTimeTipsDelegate(viewModel))
    }

}
