/*
 * Event object carrying a string type and optional string-to-string parameters, followed by the
 * type strings it is meant to carry; create builds one in a single call, and both fields stay
 * mutable afterwards.
 */
package com.app.duolaimi.base.bean

class MessageEvent {
    companion object {
        /**
         * Builds the event with apply; params defaults to null, so events without extras carry no
         * map rather than an empty one.
         */
        fun create(type: String?, params: Map<String, String>? = null): MessageEvent {
            return MessageEvent().apply {
                this.type = type
                this.params = params
            }
        }
    }

    var type: String? = null
    var params: Map<String, String>? = null
}

const val LoginSuccess = "LoginSuccess"
const val RegisterSuccess = "RegisterSuccess"
const val LogOut = "LogOut"
const val CloseRegisterPage = "CloseRegisterPage"
const val CloseVerifyPage = "CloseVerifyPage"
const val BindAlipayAccountSuccess = "BindAlipayAccountSuccess"
const val NickNameChangedSuccess = "NickNameChangedSuccess"
const val WeChatChangedSuccess = "WeChatChangedSuccess"
const val ChangedPasswordSuccess = "ChangedPasswordSuccess"
/**
 * Unlike most neighbours, this value is lowercase and differs from its constant name, so compare
 * against the constant, not a typed literal.
 */
const val AvatarChanged = "avatarchanged"
const val AddressChangedSuccess = "AddressChangedSuccess"
const val PayProxySuccess = "PayProxySuccess"

const val GoShoppingTab = "goshoppingtab"

const val TaskPublishSuccess = "TaskPublishSuccess"
const val TaskDataSubmit = "TaskDataSubmit"
const val TaskCancelPublish = "TaskCancelPublish"
const val TaskDataAudit = "TaskDataAudit"
