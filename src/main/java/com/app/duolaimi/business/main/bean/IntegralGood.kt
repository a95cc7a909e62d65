/*
 * Holds one item record in which goodprice, expressprice and needintergral are nullable strings,
 * so callers must parse them before arithmetic.
 */
package com.app.duolaimi.business.main.bean

data class IntegralGood(
    var appid: String?,
    var createcode: Any?,
    var createtime: Any?,
    var expressprice: String?,
    var goodimage: String?,
    var goodprice: String?,
    var goodremark: String?,
    var goodtitle: String?,
    var id: String?,
    var isexpress: String?,
    var needintergral: String?
)
