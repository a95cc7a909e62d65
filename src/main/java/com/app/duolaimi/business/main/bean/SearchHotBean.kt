/*
 * Wraps a nullable, mutable list of plain strings, the same shape as PromoteBean.
 */
package com.app.duolaimi.business.main.bean

data class SearchHotBean(
    var list: MutableList<String>?
)
