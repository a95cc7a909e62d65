package com.app.duolaimi.business.main.bean

/**
 * description: 签到数据返回
 */
data class SignBean(

    var integralGood: List<IntegralGood>?,
    var signData: List<SignData>?,
    var signDay: String?,
    var SignRule: String?,
    var todaySign: String?
)
