/*
 * Wraps one nullable HeadImage string, which EarnBean holds as its Extend property.
 */
package com.app.duolaimi.business.main.bean

data class EarnImage(
    var HeadImage: String?
)
