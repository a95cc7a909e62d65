/*
 * Supplies the adapter's load-more footer views, with the same layout used for both the error and
 * the loading state.
 */
package com.app.duolaimi.view

import com.app.duolaimi.R
import com.tallalin.baservadapter.interfaces.ILoaderView

/**
 * FileName：AdapterLoader
 * Description：适配器的加载更多的实现类
 */
class AdapterLoader: ILoaderView {
    override fun getErrorLayoutId(): Int =  R.layout.layout_adapter_loader

    override fun getLoadingLayoutId(): Int = R.layout.layout_adapter_loader
}
