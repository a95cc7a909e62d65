/*
 * Holds one order record as a flat Kotlin data class, with every property a nullable var so an
 * instance may carry any subset of values. Most fields, including prices, rates and times, are
 * typed as strings. The four typed as Any? accept a value of any type, so readers must check its
 * type before use.
 */
package com.app.duolaimi.business.main.bean

/**
 * Equality, hashCode, toString, copy and componentN all derive from every constructor property.
 * Because every property is mutable, changing one after the object is stored in a hash-based set
 * or map changes its hash code.
 */
data class OrderItemBean(
    var appid: String?,
    var category_name: String?,
    var commission_amount: String?,
    var commission_rate: String?,
    var createtime: String?,
    var estimated_effect: String?,
    var estimated_income: String?,
    var id: String?,
    var image: String?,
    var income_ratio: String?,
    var insert_type: String?,
    var media_id: String?,
    var media_name: String?,
    var order_create_date: String?,
    var order_create_month: String?,
    var order_createtime: String?,
    var order_group_success_time: Any?,
    var order_pay_time: String?,
    var order_receive_date: String?,
    var order_receive_month: String?,
    var order_settlement_at: Any?,
    var order_sn: String?,
    var order_status: String?,
    var order_type: String?,
    var order_type_new: String?,
    var origin_id: String?,
    var payment_price: Any?,
    var pid: String?,
    var pid_name: String?,
    var product_num: String?,
    var product_price: String?,
    var protection_status: String?,
    var rebate_status: String?,
    var relation_id: String?,
    var shopname: String?,
    var special_id: String?,
    var sub_order_sn: String?,
    var subsidy_amount: String?,
    var subsidy_ratio: String?,
    var subsidy_type: String?,
    var title: String?,
    var type: String?,
    var type_big: String?,
    var updatetime: Any?,
    var userid: String?
)
