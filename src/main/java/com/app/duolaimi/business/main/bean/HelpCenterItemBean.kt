/*
 * Holds one record whose fields are all nullable and mutable properties.
 */
package com.app.duolaimi.business.main.bean

/**
 * appid and updatetime are typed Any?, so callers must check their runtime type.
 */
data class HelpCenterItemBean(
    var a_image: String?,
    var appid: Any?,
    var content: String?,
    var createtime: String?,
    var id: String?,
    var parentid: String?,
    var sort: String?,
    var title: String?,
    var updatetime: Any?
)
