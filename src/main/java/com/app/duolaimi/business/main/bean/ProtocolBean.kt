/*
 * Carries nine nullable fields, among them id, parentid, sort, title, content and both timestamps,
 * all kept as strings.
 */
package com.app.duolaimi.business.main.bean

data class ProtocolBean(
    var a_image: String?,
    var appid: String?,
    var content: String?,
    var createtime: String?,
    var id: String?,
    var parentid: String?,
    var sort: String?,
    var title: String?,
    var updatetime: String?
)
