/*
 * A single callback through which the list asks its owner for the next page.
 */
package com.tallalin.baservadapter.listener

/** 加载更多的回调：加载条目显示出来且还有更多数据时调用 */
interface OnLoadMoreListener {
    fun onLoadMore()
}
