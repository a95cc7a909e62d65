package com.app.duolaimi.business.main.bean

/**
 * description: 签到数据返回
 */
data class SignBean(

    var IntegralGood: List<IntegralGood>?,
    var SignData: List<SignData>?,
    var SignDay: String?,
    var SignRule: String?,
    var TodaySign: String?
)
