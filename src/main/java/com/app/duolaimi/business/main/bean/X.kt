/*
 * Holds one product record (prices, coupon window and link, images, sales, shop and score fields)
 * as nullable, mutable properties, with data-class equality and copying over all of them.
 */
package com.app.duolaimi.business.main.bean

/**
 * No property has a default, so callers must pass all twenty-two values, null included; prices and
 * coupon times are strings and need parsing before any arithmetic.
 */
data class X(
    var LevelCommission: Double?,
    var PlaformType: Int?,
    var SuperCommission: Double?,
    var afterServiceScore: String?,
    var cacheKey: String?,
    var coupon_after_price: String?,
    var coupon_end_time: String?,
    var coupon_link: String?,
    var coupon_price: String?,
    var coupon_start_time: String?,
    var detail_images: List<String?>?,
    var image: String?,
    var images: List<String?>?,
    var logisticsLvyueScore: String?,
    var month_sales: Int?,
    var origin_price: String?,
    var remark: String?,
    var shopId: String?,
    var shopName: String?,
    var skuid: String?,
    var title: String?,
    var userEvaluateScore: String?
)
