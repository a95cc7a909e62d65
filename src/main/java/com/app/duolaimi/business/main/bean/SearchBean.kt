/*
 * Wraps a nullable, mutable list of SearchItemBean results that callers may edit.
 */
package com.app.duolaimi.business.main.bean

data class SearchBean(
    var list: MutableList<SearchItemBean>?
)
