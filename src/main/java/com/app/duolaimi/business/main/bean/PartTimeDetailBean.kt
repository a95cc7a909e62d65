package com.app.duolaimi.business.main.bean

/**
 * Every part is nullable, so a detail can be built with any of extend, receive or task info
 * absent; callers must null-check each.
 */
data class PartTimeDetailBean(
    var Extend: Extend?,
    var reviceInfo: ReceiveBean?,
    var taskInfo: TaskInfo?
)
