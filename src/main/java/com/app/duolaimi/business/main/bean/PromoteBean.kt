/*
 * Wraps one nullable, mutable list of strings that callers may edit in place.
 */
package com.app.duolaimi.business.main.bean

data class PromoteBean(
    var list: MutableList<String>?
)
