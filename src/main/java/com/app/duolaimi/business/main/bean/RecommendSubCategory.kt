/*
 * Holds three nullable strings, SmallType, SubTitle and Title, whose capitalised names stay
 * exactly as written.
 */
package com.app.duolaimi.business.main.bean

data class RecommendSubCategory(
    var SmallType: String?,
    var SubTitle: String?,
    var Title: String?
)
