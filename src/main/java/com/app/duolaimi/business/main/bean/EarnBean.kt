/*
 * Pairs a nullable EarnBeanItem list with a non-null EarnImage stored under Extend.
 */
package com.app.duolaimi.business.main.bean

data class EarnBean(
    var list: List<EarnBeanItem>?,
    var Extend: EarnImage
)
