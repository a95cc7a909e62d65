package com.app.duolaimi.business.main.bean

/**
 * PayParam is a nullable string, so check it before passing it on.
 */
data class PayBean(
        var payParam: String?)
