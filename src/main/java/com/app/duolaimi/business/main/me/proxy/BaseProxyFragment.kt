/*
 * Shared base that lets a host receive a fragment's measured height.
 */
package com.app.duolaimi.business.main.me.proxy

import com.app.duolaimi.business.BaseFragment

open class BaseProxyFragment : BaseFragment() {

    var onHeightChange: ((Int) -> Unit)? = null
}
