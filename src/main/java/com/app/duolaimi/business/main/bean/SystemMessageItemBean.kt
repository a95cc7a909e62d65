package com.app.duolaimi.business.main.bean

/**
 * description: 消息列表bean
 */
data class SystemMessageItemBean(
    var createcode: Any?,
    var createtime: String?,
    var id: String?,
    var isread: String?,
    var messagecontent: String?,
    var messagetitle: String?,
    var messagetype: String?,
    var user_id: String?
)
