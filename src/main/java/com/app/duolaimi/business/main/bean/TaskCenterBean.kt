package com.app.duolaimi.business.main.bean

/**
 * Both lists are nullable, so callers must handle a missing group.
 */
data class TaskCenterBean(
    var DLM_Task:List<TaskItem>?,
    var Today_Task:List<TaskItem>?
)
