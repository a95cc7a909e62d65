package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

/**
 * description: 签到数据返回
 */
data class SignBean(

    @SerializedName("IntegralGood") var integralGood: List<IntegralGood>?,
    @SerializedName("SignData") var signData: List<SignData>?,
    @SerializedName("SignDay") var signDay: String?,
    var SignRule: String?,
    @SerializedName("TodaySign") var todaySign: String?
)
