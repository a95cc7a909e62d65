package com.app.duolaimi.business.main.bean

/**
 * Coupon fields, counts and times stay strings, so parse before arithmetic; only the commission
 * rate is numeric and nullable.
 */
data class ConvertLinkBean(
    var couponClickUrl: String? ,  //优惠券链接
    var couponEndTime: String? , // 优惠券终止时间
    var couponInfo: String? ,  // 优惠券面额
    var couponRemainCount: String? ,  // 优惠券剩余数量
    var couponStartTime: String? , // 优惠券生效时间
    var couponTotalCount: String? ,  //  优惠券总数量
    var itemId: String? , //  商品ID
    var itemUrl: String? , //  商品链接
    var maxCommissionRate: Double? , //  最高佣金
    var shortUrl: String? , //  短连接
    var tpwd: String?  //  淘口令


)
