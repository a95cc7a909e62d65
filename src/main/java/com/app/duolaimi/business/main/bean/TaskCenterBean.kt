package com.app.duolaimi.business.main.bean

/**
 * Both lists are nullable, so callers must handle a missing group.
 */
data class TaskCenterBean(
    var dLM_Task:List<TaskItem>?,
    var today_Task:List<TaskItem>?
)
