package com.app.duolaimi.business.main.bean

/**
 * Status and all times are kept as raw strings; "revice_time" must keep this spelling to match the
 * field name.
 */
data class ReceiveBean(
    var id: String?,//领取ID
    var task_id: String?,//任务ID、
    var user_id: String?,//用户ID
    var revice_time: String?,//领取时间
    var status: String?,//审核状态
    var check_time: String?,//审核时间
    var submit_time: String?,//提交时间
    var submit_data: String?

)
