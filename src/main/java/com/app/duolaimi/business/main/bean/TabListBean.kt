/*
 * Serializable wrapper around a mutable, nullable list of TabBean categories.
 */
package com.app.duolaimi.business.main.bean

import java.io.Serializable

data class TabListBean(
    var list: MutableList<TabBean>?
): Serializable
