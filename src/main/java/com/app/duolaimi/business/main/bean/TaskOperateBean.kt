/*
 * Wraps a nullable, mutable, ordered list of task operation steps.
 */
package com.app.duolaimi.business.main.bean

/**
 * 任务操作相关
 * 步骤内容包括文字和图片
 */
class TaskOperateBean {
    var step: MutableList<TaskOperateContentBean>? = null
}
