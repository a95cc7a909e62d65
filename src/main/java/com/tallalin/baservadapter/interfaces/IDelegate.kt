package com.tallalin.baservadapter.interfaces

import com.tallalin.baservadapter.BaseViewHolder

/** adapter代理接口，定义了adapter需要"外援"的方法 */
interface IDelegate {

    /**
     * 获取每个条目的空间大小，用于 grid layout 布局排列
     * @param position item 的所在位置
     * @param spanCount 网格布局的总跨度数
     */
    fun getItemSpanSize(position: Int, spanCount: Int): Int

    /**
     * item 视图回收的时候
     */
    fun onDelegateViewRecycled(position: Int, holder: BaseViewHolder)

    /**
     * 处理视图回收失败的情况，默认返回 false
     */

    fun onDelegateFailedToRecycleView(position: Int, holder: BaseViewHolder): Boolean {
        // Returning false here matches RecyclerView's default of not keeping a view whose
        // recycling failed.
        return false
    }

    /**
     * 处理视图被添加到窗口的事件
     */

    fun onDelegateViewAttachedToWindow(position: Int, holder: BaseViewHolder)

    /**
     * 处理视图被移除窗口的时间
     */
    fun onDelegateViewDetachedFromWindow(position: Int, holder: BaseViewHolder)

}
