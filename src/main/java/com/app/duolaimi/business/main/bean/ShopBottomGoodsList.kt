/*
 * Wraps a nullable mutable list of ShopBottomGoods, so callers must null-check it before
 * iterating.
 */
package com.app.duolaimi.business.main.bean

data class ShopBottomGoodsList(
    var list: MutableList<ShopBottomGoods>?
)
