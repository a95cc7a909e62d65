/*
 * Builds the adapter's content section by chaining the rows of each added ItemClassifyDelegate in
 * order, skipping delegates whose needShow() is false. locate turns a content position into a
 * delegate index and a position inside that delegate; the delegate index doubles as the view type
 * that onCreateViewHolder uses to pick the layout. onBindViewHolder records each holder's inner
 * index in a weak map, so later recycle, attach, detach and failed-recycle callbacks reach that
 * delegate with the same index.
 */
package com.tallalin.baservadapter.multi

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.IProcessor
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import java.util.WeakHashMap

/**
 * 多类型条目的适配器：内容由各个 ItemClassifyDelegate 按添加顺序依次组成，
 * needShow() 为 false 的不占行；每个 delegate 一种 view type（它的添加序号）
 */
open class MultiItemClassifyAdapter(context: Context) : BaseLoadMoreAdapter(context) {

    /**
     * The index in this list is both the delegate's view type and its place in the content order.
     */
    private val delegates = ArrayList<ItemClassifyDelegate>()
    /** 每个 holder 最近一次绑定时在其 delegate 内的下标，转给 IDelegate 的视图回调 */
    private val boundPositions = WeakHashMap<BaseViewHolder, Int>()

    fun addItemClassifyDelegate(delegate: ItemClassifyDelegate) {
        delegates.add(delegate)
    }

    /** 找到内容下标 position 所属的 delegate 和它在 delegate 内的下标 */
    private inline fun <R> locate(position: Int, block: (Int, Int) -> R): R {
        var index = position
        delegates.forEachIndexed { type, delegate ->
            if (delegate.needShow()) {
                if (index < delegate.getItemSize()) return block(type, index)
                index -= delegate.getItemSize()
            }
        }
        throw IndexOutOfBoundsException("content position $position")
    }

    override val contentProcessor: IProcessor = object : IProcessor {
        override val isProcess: Boolean get() = true
        override fun getItemViewType(position: Int) = locate(position) { type, _ -> type }
        // This sum uses the same needShow filter as locate, so every position below the count can
        // be resolved.
        override fun getItemCount() = delegates.sumOf { if (it.needShow()) it.getItemSize() else 0 }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder.createViewHolder(context,
            LayoutInflater.from(context).inflate(delegates[viewType].getItemViewLayoutId(), parent, false))
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = locate(position) { type, index ->
            boundPositions[holder] = index
            delegates[type].convert(holder, index)
        }
    }

    override fun getContentSpanSize(position: Int, spanCount: Int): Int =
        locate(position) { type, index -> delegates[type].getItemSpanSize(index, spanCount) }

    /** 把视图回调转给条目所属的 delegate（头部和加载条目没有 delegate） */
    private inline fun <R> forward(holder: BaseViewHolder, block: (ItemClassifyDelegate, Int) -> R): R? =
        delegates.getOrNull(holder.itemViewType)?.let { block(it, boundPositions[holder] ?: holder.layoutPosition) }

    /**
     * forward ignores view types that are not delegate indices. It passes the index stored at bind
     * time, or the layout position for a holder missing from the map.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        forward(holder) { delegate, position -> delegate.onDelegateViewRecycled(position, holder) }
    }

    /**
     * A holder with no delegate returns false.
     */
    override fun onFailedToRecycleView(holder: BaseViewHolder): Boolean =
        forward(holder) { delegate, position -> delegate.onDelegateFailedToRecycleView(position, holder) } ?: false

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        forward(holder) { delegate, position -> delegate.onDelegateViewAttachedToWindow(position, holder) }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        forward(holder) { delegate, position -> delegate.onDelegateViewDetachedFromWindow(position, holder) }
    }
}
