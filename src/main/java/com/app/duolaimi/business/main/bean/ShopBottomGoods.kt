package com.app.duolaimi.business.main.bean

//底部店推荐的商品bean
data class ShopBottomGoods(
    var LevelCommission: String?,
    var SuperCommission: String?,
    var activityType: String?,
    var actualPrice : String?,
    var avgSales: String?,
    //佣金比例
    var commissionRate: Double?,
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
    //入口时间
    var entryTime:String?,
    var estimateAmount: String?,
    var goodsId: Long?,
    var guideName: String?,
    var hotPush: String?,
    var hzQuanOver: String?,
    var id: String?,
    var mainPic: String?,
    //月销量
    var monthSales: String?,
    var newRankingGoods: String?,
    var originalPrice: String?,
    var picList: Any?,
    var quanMLink: String?,
    var ranking: String?,
    //卖家id
    var sellerId: String?,
    var shopType: String?,
    var title: String?,
    var twoHoursSales: String?,
    var yunfeixian: String?,
)
