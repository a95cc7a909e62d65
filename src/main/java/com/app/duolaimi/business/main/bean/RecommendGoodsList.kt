/*
 * Wraps a nullable, read-only list of RecommendGoodsBean items; callers must check for null.
 */
package com.app.duolaimi.business.main.bean

data class RecommendGoodsList(
    var list: List<RecommendGoodsBean>?
)
