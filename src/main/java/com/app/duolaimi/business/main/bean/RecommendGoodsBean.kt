/*
 * Holds one recommended-goods record as a plain value: every property is nullable and mutable,
 * prices, sales counts and times stay strings, goodsId is a Long, and entryTime, guideName and
 * picList are untyped Any?, so callers must null-check and parse values themselves.
 */
package com.app.duolaimi.business.main.bean

/**
 * Equality, hashCode and copy cover every property; since all are var, changing one after storing
 * the object in a hash-based set or map changes its hash.
 */
data class RecommendGoodsBean(
    var LevelCommission: String?,
    var SuperCommission: String?,
    var activityType: String?,
    var actualPrice: String?,
    var avgSales: String?,
    var commissionRate: String?,
    var commissionType: String?,
    var couponConditions: String?,
    var couponEndTime: String?,
    var couponLink: String?,
    var couponPrice: String?,
    var couponReceiveNum: String?,
    var couponStartTime: String?,
    var couponTotalNum: String?,
    var createTime: String?,
    var dailySales: String?,
    var desc: String?,
    var dtitle: String?,
    var entryTime: Any?,
    var estimateAmount: String?,
    var goodsId: Long?,
    var guideName: Any?,
    var hotPush: String?,
    var hzQuanOver: String?,
    var id: String?,
    var mainPic: String?,
    var monthSales: String?,
    var newRankingGoods: String?,
    var originalPrice: String?,
    var picList: Any?,
    var quanMLink: String?,
    var ranking: String?,
    var sellerId: String?,
    var shopType: String?,
    var title: String?,
    var twoHoursSales: String?,
    var yunfeixian: String?
)
