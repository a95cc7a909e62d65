/*
 * Holds one record of nullable strings, except createcode, which is Any? and unchecked.
 */
package com.app.duolaimi.business.main.bean

data class IntegralBean(
    var createcode: Any?,
    var createtime: String?,
    var currentvalue: String?,
    var id: String?,
    var remark: String?,
    var stepvalue: String?,
    var title: String?,
    var type: String?,
    var user_id: String?
)
