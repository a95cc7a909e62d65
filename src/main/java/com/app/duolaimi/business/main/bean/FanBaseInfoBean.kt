/*
 * Groups nullable strings for a head picture, three counts and parent details.
 */
package com.app.duolaimi.business.main.bean

data class FanBaseInfoBean(
    var HeadPic: String?,
    var MyChildCount: String?,
    var MyPartnersCount: String?,
    var MySonChildCount: String?,
    var Parent_NickName: String?,
    var Parent_WX: String?
)
