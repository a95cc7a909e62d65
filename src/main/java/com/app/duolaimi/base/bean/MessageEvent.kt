package com.app.duolaimi.base.bean

class MessageEvent {
    companion object {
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
