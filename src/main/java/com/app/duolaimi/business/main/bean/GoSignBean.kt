/*
 * Carries a current integral and sign count, both as nullable strings.
 */
package com.app.duolaimi.business.main.bean

data class GoSignBean(
    var CurrentIntegral: String?,
    var SignCount: String?
)
