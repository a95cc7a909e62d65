/*
 * Holds b_title, b_image, b_type, b_param and record metadata as nullable strings with no
 * defaults.
 */
package com.app.duolaimi.business.main.bean

data class ShopTabBean(
    var appid: String?,
    var b_image: String?,
    var b_param: String?,
    var b_title: String?,
    var b_type: String?,
    var createcode: String?,
    var createtime: String?,
    var id: String?
)
