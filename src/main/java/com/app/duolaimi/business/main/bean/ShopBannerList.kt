/*
 * Wraps a nullable mutable list of ShopBannerBean, so an absent list stays null rather than empty.
 */
package com.app.duolaimi.business.main.bean

data class ShopBannerList(
    var list: MutableList<ShopBannerBean>?
)
