/*
 * Builds the earn screen list from two delegates that share one context and view model.
 */
package com.app.duolaimi.business.main.earn.adapter

import android.content.Context
import com.app.duolaimi.business.main.earn.EarnViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class MainEarnAdapter(context: Context, viewModel: EarnViewModel?): MultiItemClassifyAdapter(context) {

    /**
     * The banner delegate is registered before the task delegate.
     */
    init {
        addItemClassifyDelegate(EarnBannerDelegate(context,viewModel))
        addItemClassifyDelegate(EarnItemDelegate(context,viewModel))
    }
}
