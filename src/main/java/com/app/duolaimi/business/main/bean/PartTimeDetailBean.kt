/*
 * Gson-mapped task detail in three nullable parts; JSON keys ReviceInfo and TaskInfo fill the
 * lowercase properties.
 */
package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

data class PartTimeDetailBean(
    var Extend: Extend?,
    @SerializedName("ReviceInfo") var reviceInfo: ReceiveBean?,
    @SerializedName("TaskInfo") var taskInfo: TaskInfo?
)
