/*
 * A mutable holder for two forms of one task time, both starting as null.
 */
package com.app.duolaimi.business.main.bean

class TaskTimeBean {
    var timeContent: String? = null // 前端展示的时间
    var timeInt: String? = null //提交给服务器的时间
}
