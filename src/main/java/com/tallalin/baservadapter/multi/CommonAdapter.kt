/*
 * Turns a caller-owned list into the content section of BaseLoadMoreAdapter with a single layout.
 * Its content processor reports view type 0 and one row per element, and it inflates layoutId for
 * every holder. Each bind goes to the subclass's convert with the element and its content
 * position, and every row takes one grid column.
 */
package com.tallalin.baservadapter.multi

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.IProcessor

/**
 * 单一布局的列表适配器：list 的每一项一行，都用 layoutId 的布局；
 * list 是调用方的列表本身，调用方改动它之后自行 notify
 */
abstract class CommonAdapter<T>(context: Context, @LayoutRes private val layoutId: Int, protected val list: List<T>) :
    BaseLoadMoreAdapter(context) {

    abstract fun convert(holder: BaseViewHolder, t: T, position: Int)

    /**
     * getItemCount reads list.size on every call, so the row count follows the caller's list once
     * they notify.
     */
    override val contentProcessor: IProcessor = object : IProcessor {
        override val isProcess: Boolean get() = true
        override fun getItemViewType(position: Int) = 0
        override fun getItemCount() = list.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BaseViewHolder.createViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false))
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = convert(holder, list[position], position)
    }

    override fun getContentSpanSize(position: Int, spanCount: Int): Int = 1
}
