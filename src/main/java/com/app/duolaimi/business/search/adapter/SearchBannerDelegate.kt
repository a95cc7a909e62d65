/*
 * Supplies one full-width banner row that is always shown. convert binds nothing, so the row
 * displays its layout exactly as inflated.
 */
package com.app.duolaimi.business.search.adapter

import com.app.duolaimi.R
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class SearchBannerDelegate : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_search_banner
    }

    /**
     * Taking the whole span count keeps the banner on a row of its own.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun needShow(): Boolean {
        return true
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
    }



}
