/*
 * Wraps a reply made of a numeric code, a Data payload and info text.
 */
package com.app.duolaimi.business.main.bean

data class Teaa(
    var code: Int?,
    var `data`: Data?,
    var info: String?
)
