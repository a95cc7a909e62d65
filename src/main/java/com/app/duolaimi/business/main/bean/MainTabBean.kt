/*
 * Serializable holder of a nullable code, data payload and info string; none of them has a
 * default.
 */
package com.app.duolaimi.business.main.bean

import java.io.Serializable

data class MainTabBean(
    var code: Int?,
    var `data`: TabListBean?,
    var info: String?
): Serializable
