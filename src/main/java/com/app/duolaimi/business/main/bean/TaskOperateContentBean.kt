/*
 * Holds one step's text and image strings; either may be null.
 */
package com.app.duolaimi.business.main.bean

class TaskOperateContentBean {
    var textContent: String? = null
    var images: MutableList<String>? = null
}
