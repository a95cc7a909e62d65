/*
 * Holds one record as mutable nullable properties: checktime and failreason are Any?, the others
 * String?.
 */
package com.app.duolaimi.business.main.bean

/**
 * As a data class, equals, hashCode and copy cover all ten constructor properties.
 */
data class WithdrawRecordItemBean(
    var checktime: Any?,
    var createtime: String?,
    var currentprice: String?,
    var failreason: Any?,
    var id: String?,
    var paytype: String?,
    var price: String?,
    var remark: String?,
    var status: String?,
    var user_id: String?
)
