/*
 * Carries one task's fields, all nullable, mostly as strings.
 */
package com.app.duolaimi.business.main.bean

data class EarnBeanItem(
    var appid: String?,
    var createcode: String?,
    var createtime: String?,
    var id: String?,
    var peoplecount: String?,
    var taskimage: String?,
    var taskremark: String?,
    var tasktitle: String?,
    var taskurl: String?,
    var updatetime: Any?
)
