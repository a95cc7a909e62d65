/*
 * One task list entry for Gson; each property name is also its JSON key, so renaming any property
 * stops it being filled.
 */
package com.app.duolaimi.business.main.bean

data class PartTimeItemBean(
    var appid: String?,
    var createdate: Any?,
    var createmonth: Any?,
    var createtime: String?,
    var finishcount: String?,
    var id: String?,
    var juniorcommission: String?,
    var needcount: String?,
    var plaform: String?,
    var revicecount: String?,
    var revicestatus: String?,
    var seniorcommission: String?,
    var servicefee: String?,
    var singlecommission: String?,
    var sort: String?,
    var task_description: String?,
    var task_no: String?,
    var task_operate: Any?,
    var task_status: String?,
    var task_title: String?,
    var task_type: String?,
    var totalcommission: String?,
    var user_id: String?,
    var task_image: String?
)
