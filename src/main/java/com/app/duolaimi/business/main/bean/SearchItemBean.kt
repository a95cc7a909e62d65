/*
 * Pairs a nullable kw string with a nullable total count, compared by value.
 */
package com.app.duolaimi.business.main.bean

data class SearchItemBean(
    var kw: String?, var total: Int?
)
