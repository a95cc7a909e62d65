/*
 * Holds one user's profile, phone, level and order and task counts, all as nullable strings.
 */
package com.app.duolaimi.business.main.bean

data class FanItem(
    var createtime: String?,
    var headpic: String?,
    var nickname: String?,
    var ordercount: String?,
    var partners_id: String?,
    var taskcount: String?,
    var user_id: String?,
    var phone: String?,
    var userlevel: String?,
)
