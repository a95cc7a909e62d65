/*
 * Holds one nullable string that Gson fills from the JSON key PayParam through @SerializedName.
 */
package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

data class PayBean(
        @SerializedName("PayParam") var payParam: String?)
