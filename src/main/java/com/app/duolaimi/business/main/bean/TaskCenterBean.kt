/*
 * Gson fills two nullable TaskItem lists from the JSON keys DLM_Task and Today_Task.
 */
package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

data class TaskCenterBean(
    @SerializedName("DLM_Task") var dLM_Task:List<TaskItem>?,
    @SerializedName("Today_Task") var today_Task:List<TaskItem>?
)
