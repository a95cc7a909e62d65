/*
 * Carries a_title, a_content, a_image and record metadata as nullable strings, which callers must
 * null-check.
 */
package com.app.duolaimi.business.main.bean

data class ShopAnnounceBean(
    var a_content: String?,
    var a_image: String?,
    var a_title: String?,
    var appid: String?,
    var createcode: String?,
    var createtime: String?,
    var id: String?
)
