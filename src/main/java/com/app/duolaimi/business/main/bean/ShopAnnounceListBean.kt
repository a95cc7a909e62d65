/*
 * Wraps a nullable mutable list of ShopAnnounceBean, so callers must handle a null list.
 */
package com.app.duolaimi.business.main.bean

data class ShopAnnounceListBean(
    var list: MutableList<ShopAnnounceBean>?,
)
