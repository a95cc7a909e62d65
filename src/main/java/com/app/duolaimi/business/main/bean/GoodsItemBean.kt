/*
 * Holds one goods listing as nullable strings covering price, coupon, shop and score data. It
 * derives two display values: the commission, chosen by the current user's level read from the
 * application object, and a Chinese platform name mapped from the PlaformType code.
 */
package com.app.duolaimi.business.main.bean

import com.app.duolaimi.business.MyApplication

data class GoodsItemBean(
    var LevelCommission: String?,
    var SuperCommission: String?,
    var coupon_after_price: String?,
    var coupon_end_time: String?,
    var coupon_price: String?,
    var coupon_start_time: String?,
    var detail_images: List<String>?,
    var image: String?,
    var images: List<String>?,
    var month_sales: String?,
    var origin_price: String?,
    var plaform: String?,
    var shopId: String?,
    var shopName: String?,
    var skuid: String?,
    var title: String?,
    var PlaformType: String?,
    var afterServiceScore: String?,
    var cacheKey: String?,
    var coupon_link: String?,
    var logisticsLvyueScore: String?,
    var remark: String?,
    var userEvaluateScore: String?,
    var sharePrice: String?,
    var shopLogo: String?
) {
  // Users of level "2" get the super commission, everyone else the level commission.
  val commission: String? get() {
    val userInfo = MyApplication.application.userInfo
    // If userInfo or its userlevel is null, the comparison is false, so LevelCommission is
    // returned.
    return if ("2" == userInfo?.userlevel) {
      SuperCommission
    } else LevelCommission
  }

  val platformString: String? get() {
    if (PlaformType != null) {
      when (PlaformType) {
        "1" -> return "淘宝"
        "2" -> return "天猫"
        "3" -> return "京东"
        "4" -> return "拼多多"
      }
    }
    // A null PlaformType, or any code other than "1" to "4", yields an empty string rather than
    // null.
    return ""
  }
}
