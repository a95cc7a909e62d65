/*
 * Wraps a nullable list of ShopTabBean that defaults to null, so the class can be built without
 * arguments.
 */
package com.app.duolaimi.business.main.bean

data class ShopTabListBean(
    var list: MutableList<ShopTabBean>? = null
)
