/*
 * Holds one record of counts and amounts, grouped under the CurrentMonth, UpMonth, Today and
 * YesToday name prefixes, together with identifying fields, as one mutable value object.
 */
package com.app.duolaimi.business.main.bean

/**
 * Every one of the 32 properties is a nullable String var, so numeric values stay as text and
 * callers must null-check and parse them; as a data class, its equals, hashCode, copy and toString
 * use all 32.
 */
data class IncomeBean(
    var CurrentMonthEffect: String?,
    var CurrentMonthOrderCount: String?,
    var CurrentMonthPayMentPrice: String?,
    var CurrentMonthReceiveEffect: String?,
    var CurrentMonthReviceTaskCount: String?,
    var CurrentMonthReviceTaskPrice: String?,
    var ReviceTaskCount: String?,
    var TodayOrderCount: String?,
    var TodayPayMentPrice: String?,
    var TodayReviceEffect: String?,
    var TodayReviceTaskCount: String?,
    var TodayReviceTaskPrice: String?,
    var UpMonthOrderCount: String?,
    var UpMonthPayMentPrice: String?,
    var UpMonthReceiveEffect: String?,
    var UpMonthReviceTaskCount: String?,
    var UpMonthReviceTaskPrice: String?,
    var YesTodayOrderCount: String?,
    var YesTodayPayMentPrice: String?,
    var YesTodayReviceEffect: String?,
    var YesTodayReviceTaskCount: String?,
    var YesTodayReviceTaskPrice: String?,
    var createcode: String?,
    var createtime: String?,
    var id: String?,
    var ordercount: String?,
    var parent_id: String?,
    var parent_nickname: String?,
    var partners_id: String?,
    var taskcount: String?,
    var taskreportcount: String?,
    var user_id: String?
)
