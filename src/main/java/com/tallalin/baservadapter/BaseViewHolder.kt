package com.tallalin.baservadapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用的 ViewHolder，按 id 缓存查找过的子视图
 */
class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    /** 条目的根视图 */
    val convertView: View get() = itemView

    /**
     * 按 id 查找子视图，找到后缓存；找不到时返回 null。
     * The cast is unchecked, so asking for the wrong view type fails at the call site.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(@IdRes viewId: Int): T? =
        (views.get(viewId) ?: itemView.findViewById<View>(viewId)?.also { views.put(viewId, it) }) as T?

    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun createViewHolder(context: Context, itemView: View): BaseViewHolder = BaseViewHolder(itemView)
    }
}
