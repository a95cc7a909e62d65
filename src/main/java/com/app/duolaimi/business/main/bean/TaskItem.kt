/*
 * Holds one task record as nullable, mutable fields, plus five Boolean flags that stay false
 * unless set.
 */
package com.app.duolaimi.business.main.bean

/**
 * As a data class, its equals, hashCode and copy cover every constructor field, the five flags
 * included, so two items that differ only in a flag are unequal.
 */
data class TaskItem(
        var appid: String?,
        var createtime: String?,
        var finishcount: String?,
        var finishstatus: String?,
        var id: String?,
        var isenabled: String?,
        var ispartners: String?,
        var needcount: String?,
        var remark: String?,
        var rewardcount: Double?,
        var rewardtype: String?,
        var s_type: String?,
        var title: String?,
        var typeimage: Any?,
        var updatetime: Any?,

        var isDMTask: Boolean = false,
        var isDMTaskHeader: Boolean = false,
        var isDayTask: Boolean = false,
        var isDayTaskHeader: Boolean = false,
        var isDayTaskFooter: Boolean = false
)
