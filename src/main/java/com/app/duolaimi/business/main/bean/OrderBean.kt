/*
 * Wraps a nullable list of OrderItemBean; the argument has no default, so it must be passed.
 */
package com.app.duolaimi.business.main.bean

data class OrderBean (
        var list:List<OrderItemBean>?
)
