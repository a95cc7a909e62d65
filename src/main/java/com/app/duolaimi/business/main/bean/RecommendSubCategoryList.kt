/*
 * Wraps a nullable, read-only list of RecommendSubCategory entries; callers must check for null.
 */
package com.app.duolaimi.business.main.bean

data class RecommendSubCategoryList(
    var list: List<RecommendSubCategory>?
)
