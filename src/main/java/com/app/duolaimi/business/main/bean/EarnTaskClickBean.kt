/*
 * Holds a click count as a nullable string rather than a number.
 */
package com.app.duolaimi.business.main.bean

data class EarnTaskClickBean(
    var ClickCount: String?
)
