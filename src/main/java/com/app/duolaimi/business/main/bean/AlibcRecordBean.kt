/*
 * Carries three nullable string fields that Gson fills from keys with the same names.
 */
package com.app.duolaimi.business.main.bean

data class AlibcRecordBean(
    var authoraddress: String?,
    var isbeian: String?,
    var tb_nickname: String?
)
