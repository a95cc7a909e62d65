package com.app.duolaimi.business.main.bean

/**
 * Flags arrive as nullable strings such as "1" or "0", so callers must compare text.
 */
data class ApplicationExtend(
    //是否已经签到
    var ischecked:String?,
    //是否展示佣金:1 展示 0 不展示
    var showcommission:String?,
    //是否欢迎新人:1欢迎新人 0不欢迎新人
    var welcomenewperson:String?
)
