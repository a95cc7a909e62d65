package com.tallalin.baservadapter.multi

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.constants.LoadState
import com.tallalin.baservadapter.interfaces.ILoaderView
import com.tallalin.baservadapter.interfaces.IProcessor
import com.tallalin.baservadapter.listener.OnLoadMoreListener

/**
 * View types: header rows are HEADER_TYPE + index, the loader row is LOADER_TYPE. Kept out of a
 * companion object, which would capture `this` in subclass headers like `CommonAdapter<X>(this, ...)`.
 */
private const val HEADER_TYPE = 100000
private const val LOADER_TYPE = 200000

/**
 * CommonAdapter 和 MultiItemClassifyAdapter 的公共部分：头部视图、加载更多。
 * 条目依次由三个模块（IProcessor）提供：头部视图、子类的内容、加载条目（addLoaderView 之后才有，始终在最后一行）。
 *
 * Load-more loop: hasMore starts true and the state NORMAL. Each time the loader row is bound
 * (scrolled into view, or redrawn by notifyDataSetChanged) while the content has rows, hasMore is
 * true and the state is NORMAL, the state turns LOADING and onLoadMore() is posted once; no
 * further call comes until loadMoreSuccess() (state NORMAL, hasMore true), isHasMore(b) (state
 * NORMAL, hasMore b) or loadMoreFail() (state ERROR) is called. The row shows the ILoaderView's loading layout while
 * hasMore holds, its error layout in ERROR (a tap on it asks onLoadMore() again), and nothing
 * otherwise. These calls only redraw the loader row; the row count never changes.
 */
abstract class BaseLoadMoreAdapter(protected val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {

    private val headerViews = ArrayList<View>()
    private var loaderView: ILoaderView? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var hasMore = true
    private var loadState = LoadState.NORMAL
    private var loaderHolder: BaseViewHolder? = null

    /** 子类的内容条目，view type 须小于 HEADER_TYPE */
    protected abstract val contentProcessor: IProcessor

    /** 内容条目在网格布局中占的列数 */
    protected abstract fun getContentSpanSize(position: Int, spanCount: Int): Int

    private val headerProcessor = object : IProcessor {
        override val isProcess: Boolean get() = headerViews.isNotEmpty()
        override fun getItemViewType(position: Int) = HEADER_TYPE + position
        override fun getItemCount() = headerViews.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BaseViewHolder.createViewHolder(context, headerViews[viewType - HEADER_TYPE])
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {}
    }

    private val loaderProcessor = object : IProcessor {
        override val isProcess: Boolean get() = loaderView != null
        override fun getItemViewType(position: Int) = LOADER_TYPE
        override fun getItemCount() = 1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder.createViewHolder(context,
            FrameLayout(context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) })
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            loaderHolder = holder
            // Nothing is asked while the content is empty: the first page is the screen's own request.
            if (hasMore && loadState == LoadState.NORMAL && onLoadMoreListener != null && contentProcessor.getItemCount() > 0) {
                loadState = LoadState.LOADING
                // Posted, so the listener never runs inside the RecyclerView's layout pass.
                Handler(Looper.getMainLooper()).post { onLoadMoreListener?.onLoadMore() }
            }
            showLoadState()
        }
    }

    private val processors by lazy { listOf(headerProcessor, contentProcessor, loaderProcessor) }

    /** 找到 position 所在的模块和它在模块内的下标 */
    private inline fun <R> locate(position: Int, block: (IProcessor, Int) -> R): R {
        var index = position
        for (processor in processors) {
            if (!processor.isProcess) continue
            val count = processor.getItemCount()
            if (index < count) return block(processor, index)
            index -= count
        }
        throw IndexOutOfBoundsException("position $position, count $itemCount")
    }

    override fun getItemCount(): Int = processors.sumOf { if (it.isProcess) it.getItemCount() else 0 }

    override fun getItemViewType(position: Int): Int = locate(position) { processor, index -> processor.getItemViewType(index) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when {
        viewType == LOADER_TYPE -> loaderProcessor.onCreateViewHolder(parent, viewType)
        viewType >= HEADER_TYPE -> headerProcessor.onCreateViewHolder(parent, viewType)
        else -> contentProcessor.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) =
        locate(position) { processor, index -> processor.onBindViewHolder(holder, index) }

    /** 网格布局下头部和加载条目占满一行，内容条目由子类决定 */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val grid = recyclerView.layoutManager as? GridLayoutManager ?: return
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = locate(position) { processor, index ->
                if (processor === contentProcessor) getContentSpanSize(index, grid.spanCount) else grid.spanCount
            }
        }
    }

    fun addHeaderView(view: View) {
        headerViews.add(view)
        notifyDataSetChanged()
    }

    fun addLoaderView(loader: ILoaderView) {
        loaderView = loader
        notifyDataSetChanged()
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        onLoadMoreListener = listener
    }

    /** 是否还有下一页；同时结束加载中/失败状态 */
    fun isHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        loadState = LoadState.NORMAL
        showLoadState()
    }

    /** 本页加载成功：可以再次加载下一页 */
    fun loadMoreSuccess() {
        hasMore = true
        loadState = LoadState.NORMAL
        showLoadState()
    }

    /** 本页加载失败：显示失败布局，点击重试 */
    fun loadMoreFail() {
        loadState = LoadState.ERROR
        showLoadState()
    }

    /** 加载条目里放着加载中（第 0 个）和失败（第 1 个）两个布局，按状态显示其一或都不显示 */
    private fun showLoadState() {
        val loader = loaderView ?: return
        val box = loaderHolder?.convertView as? ViewGroup ?: return
        if (box.childCount == 0) {
            val inflater = LayoutInflater.from(context)
            box.addView(inflater.inflate(loader.getLoadingLayoutId(), box, false))
            box.addView(inflater.inflate(loader.getErrorLayoutId(), box, false).apply {
                setOnClickListener {
                    if (loadState == LoadState.ERROR) {
                        loadState = LoadState.LOADING
                        showLoadState()
                        onLoadMoreListener?.onLoadMore()
                    }
                }
            })
        }
        box.getChildAt(0).visibility = if (hasMore && loadState != LoadState.ERROR) View.VISIBLE else View.GONE
        box.getChildAt(1).visibility = if (loadState == LoadState.ERROR) View.VISIBLE else View.GONE
    }
}
