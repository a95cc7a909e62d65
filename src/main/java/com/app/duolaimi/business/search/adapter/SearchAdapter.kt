/*
 * Assembles the search page list from a banner, a history and a hot-words delegate; the last two
 * read the same nullable view model.
 */
package com.app.duolaimi.business.search.adapter

import android.content.Context

import com.app.duolaimi.business.search.SearchViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class SearchAdapter(context: Context, viewModel: SearchViewModel?) : MultiItemClassifyAdapter(context) {

    init {
        addItemClassifyDelegate(SearchBannerDelegate())
        addItemClassifyDelegate(SearchHistoryDelegate(context, viewModel))
        addItemClassifyDelegate(SearchHotDelegate(context, viewModel))
    }
}
