/*
 * Declares a full-width recommend row that is always shown with exactly one item. convert binds
 * nothing, so the row shows whatever its inflated layout contains.
 */
package com.app.duolaimi.business.search.adapter

import android.content.Context

import com.app.duolaimi.R
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class SearchProductDelegate(private val context: Context) : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_search_recommend
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    /**
     * A fixed count of 1 gives a single row whatever data exists.
     */
    override fun getItemSize(): Int {
        return 1
    }

    override fun needShow(): Boolean {
        return true
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
    }

}
