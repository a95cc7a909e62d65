/*
 * Holds a nullable Task_Rule string; EarnBean's Extend property uses EarnImage instead.
 */
package com.app.duolaimi.business.main.bean

data class Extend(
    var Task_Rule: String?
)
