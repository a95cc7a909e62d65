/*
 * Declares a single full-width row whose binding does nothing. needShow always returns false, so
 * the adapter is told to skip this section.
 */
package com.app.duolaimi.business.detail.adapter

import com.app.duolaimi.R
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class DetailProductLabelDelegate : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_detail_product_label
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun convert(holder: BaseViewHolder, position: Int) {

    }

    override fun needShow(): Boolean {
        return false
    }
}
