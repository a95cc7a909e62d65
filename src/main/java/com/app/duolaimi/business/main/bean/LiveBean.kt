/*
 * Mutable holder of one live entry's fields; every field has a default, so an instance can be
 * built with no arguments.
 */
package com.app.duolaimi.business.main.bean

/**
 * Every field except isCreate is nullable and starts as null. updatetime is typed Any? instead of
 * String?, and isCreate starts as false.
 */
data class LiveBean(
    var createtime: String?=null,
    var end_time: String?=null,
    var hosts: String?=null,
    var id: String?=null,
    var join_image: String?=null,
    var join_url: String?=null,
    var meeting_code: String?=null,
    var meeting_id: String?=null,
    var page_image: String?=null,
    var participants: String?=null,
    var password: String?=null,
    var settings: String?=null,
    var start_time: String?=null,
    var subject: String?=null,
    var updatetime: Any?=null,
    var user_id: String?=null,
    var isCreate:Boolean=false
)
