package com.app.duolaimi.business.main.bean

/**
 * One day's sign-in entry; all fields arrive as nullable strings, so callers must parse and
 * null-check.
 */
data class SignData(
    var detailDate: String?,
    var isFinish: String?,
    var signIntegral: String?
)
