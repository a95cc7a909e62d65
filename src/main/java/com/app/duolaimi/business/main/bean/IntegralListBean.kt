/*
 * Wraps a nullable list of IntegralBean; the argument has no default, so it must be passed.
 */
package com.app.duolaimi.business.main.bean

data class IntegralListBean (
        var list:List<IntegralBean>?
)
