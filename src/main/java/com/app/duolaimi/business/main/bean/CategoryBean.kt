/*
 * Data class for one subcategory entry; every field is nullable, so callers must null-check each
 * one.
 */
package com.app.duolaimi.business.main.bean

data class CategoryBean(
    var scpic: String?,  //图片
    var subcid: String?,  //小分类id
    var subcname: String?  //小分类名称

)
