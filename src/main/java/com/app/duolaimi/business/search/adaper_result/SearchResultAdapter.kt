/*
 * Builds the search results list adapter from a single goods delegate, which gets the same context
 * and nullable view model.
 */
package com.app.duolaimi.business.search.adaper_result

import android.content.Context

import com.app.duolaimi.business.search.SearchResultViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class SearchResultAdapter(context: Context,viewModel:SearchResultViewModel?) :  MultiItemClassifyAdapter(context) {

    init {
        addItemClassifyDelegate(SearchResultGoodsDelegate(context,viewModel))
    }
}
