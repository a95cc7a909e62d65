/*
 * Wraps a nullable template item list; data class equality compares it.
 */
package com.app.duolaimi.business.main.bean

data class TaskTemplateBean(
        var list: List<TaskTemplateItemBean>?
)
