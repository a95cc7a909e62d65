/*
 * Renders one full-width tips row in the part-time detail list, filled with the task rule text
 * from the view model's loaded detail. The row is hidden until that detail value exists.
 */
package com.app.duolaimi.business.main.partime.adapter_detail

import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.partime.PartTimeDetailViewModel
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class PartTimeTipsDelegate(private val viewModel: PartTimeDetailViewModel?): ItemClassifyDelegate() {

    override fun needShow(): Boolean {
        return viewModel?.partTimeDetail?.value != null
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount

    override fun getItemViewLayoutId(): Int = R.layout.item_delegate_part_time_tips

    override fun convert(holder: BaseViewHolder, position: Int) {
        val tvTips = holder.getView<TextView>(R.id.tv_tip_content) ?: return
        // If any step in this chain is null, the text is set to null and the row shows empty.
        tvTips.text = viewModel?.partTimeDetail?.value?.Extend?.Task_Rule
    }
}
