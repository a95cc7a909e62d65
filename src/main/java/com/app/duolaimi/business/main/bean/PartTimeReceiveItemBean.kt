/*
 * Holds one record as seventeen nullable, mutable properties, almost all String?, and the
 * generated equals, hashCode, toString and copy cover every one of them.
 */
package com.app.duolaimi.business.main.bean

/**
 * canceltime is typed Any?, so callers must check its runtime type before using it, and any
 * property may stay null.
 */
data class PartTimeReceiveItemBean(var canceltime: Any?,
                                   var check_time: String?,
                                   var comissionamount: String?,
                                   var createdate: String?,
                                   var createmonth: String?,
                                   var createtime: String?,
                                   var headpic: String?,
                                   var id: String?,
                                   var nickname: String?,
                                   var phone: String?,
                                   var realname: String?,
                                   var revice_time: String?,
                                   var status: String?,
                                   var submit_data: String?,
                                   var submit_time: String?,
                                   var task_id: String?,
                                   var user_id: String?)
