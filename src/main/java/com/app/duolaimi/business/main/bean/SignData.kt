package com.app.duolaimi.business.main.bean

/**
 * One day's sign-in entry; all fields arrive as nullable strings, so callers must parse and
 * null-check.
 */
data class SignData(
    var DetailDate: String?,
    var IsFinish: String?,
    var SignIntegral: String?
)
