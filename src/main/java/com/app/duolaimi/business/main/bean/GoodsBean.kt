/*
 * Wraps a nullable mutable list of GoodsItemBean, so readers must null-check it.
 */
package com.app.duolaimi.business.main.bean

data class GoodsBean(
    var list: MutableList<GoodsItemBean>?
)
