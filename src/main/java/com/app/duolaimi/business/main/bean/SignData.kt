/*
 * Holds one day's sign-in entry, mapped from capitalized JSON keys through SerializedName.
 */
package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

data class SignData(
    @SerializedName("DetailDate") var detailDate: String?,
    @SerializedName("IsFinish") var isFinish: String?,
    @SerializedName("SignIntegral") var signIntegral: String?
)
