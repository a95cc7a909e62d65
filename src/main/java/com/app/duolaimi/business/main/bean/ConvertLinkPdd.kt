/*
 * Holds two nullable link strings and a nullable tpwd value.
 */
package com.app.duolaimi.business.main.bean

data class ConvertLinkPdd(
    var mobile_short_url: String? ,  // 手机连接
    var short_url: String? ,  // 短连接
    var tpwd: String? //  淘口令

)
