/*
 * Wraps a nullable list of IntegralGood; the argument has no default, so it must be passed.
 */
package com.app.duolaimi.business.main.bean

data class IntegralGoodListBean (
        var list:List<IntegralGood>?
)
