/*
 * Builds the part-time list adapter by registering three section delegates that share one view
 * model: a category grid, a sort tab bar, and the task rows.
 */
package com.app.duolaimi.business.main.partime.adapter

import android.content.Context

import com.app.duolaimi.business.main.partime.PartTimeViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class PartimeAdapter(context: Context, viewModel: PartTimeViewModel?) : MultiItemClassifyAdapter(context) {

    init {
        addItemClassifyDelegate(PartimeCategoryDelegate(context, viewModel))
        addItemClassifyDelegate(PartimeTabDelegate(context, viewModel))
        addItemClassifyDelegate(PartimeItemDelegate(context, viewModel))
    }
}
