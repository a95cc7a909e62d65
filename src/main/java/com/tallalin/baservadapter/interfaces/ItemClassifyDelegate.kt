/*
 * Base for one kind of row in a classified multi-type list. A subclass decides whether its rows
 * appear, how many there are, which layout they use and how each is bound. Rows span a full line
 * by default, and the view hooks do nothing.
 */
package com.tallalin.baservadapter.interfaces

import androidx.annotation.LayoutRes
import com.tallalin.baservadapter.BaseViewHolder

/**
 * MultiItemClassifyAdapter 的一类条目：needShow() 为 true 时贡献 getItemSize() 行，
 * 每行用 getItemViewLayoutId() 的布局，convert 收到的 position 是本类条目内的下标（从 0 开始）
 */
abstract class ItemClassifyDelegate : IDelegate {

    abstract fun needShow(): Boolean

    abstract fun getItemSize(): Int

    @LayoutRes
    abstract fun getItemViewLayoutId(): Int

    abstract fun convert(holder: BaseViewHolder, position: Int)

    /** 默认占满一整行 */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount

    override fun onDelegateViewRecycled(position: Int, holder: BaseViewHolder) {}

    override fun onDelegateViewAttachedToWindow(position: Int, holder: BaseViewHolder) {}

    override fun onDelegateViewDetachedFromWindow(position: Int, holder: BaseViewHolder) {}
}
