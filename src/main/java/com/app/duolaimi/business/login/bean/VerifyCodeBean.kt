/*
 * Holds the SMS message ID and new-user flag from the verification reply.
 */
package com.app.duolaimi.business.login.bean

data class VerifyCodeBean (var msgid: String?, var IsNewUser: Boolean = false)
