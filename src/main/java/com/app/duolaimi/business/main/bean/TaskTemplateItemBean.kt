/*
 * Holds one task template, with all ten fields as nullable Strings; implementing Serializable lets
 * the whole object go through Java serialization.
 */
package com.app.duolaimi.business.main.bean

import java.io.Serializable

data class TaskTemplateItemBean(
    var createtime: String?,
    var id: String?,
    var needcount: String?,
    var task_description: String?,
    var task_operate: String?,
    var task_title:String?,
    var task_type:String?,
    var singlecommission:String?,
    var user_id:String?,
    var task_time_limit:String?
): Serializable {

}
