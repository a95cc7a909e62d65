package com.tallalin.baservadapter.interfaces

import androidx.annotation.LayoutRes

/**
 * 设置加载布局和加载异常的布局
 * */
interface ILoaderView {
    // 设置加载状态的时候的布局
    @LayoutRes
    fun getLoadingLayoutId(): Int
    // 设置错误状态的时候的布局
    @LayoutRes
    fun getErrorLayoutId(): Int
}
