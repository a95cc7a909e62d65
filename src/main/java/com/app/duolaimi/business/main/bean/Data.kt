/*
 * Holds one nullable list, so callers must check for null before iterating.
 */
package com.app.duolaimi.business.main.bean

data class Data(
    var list: List<X>?
)
