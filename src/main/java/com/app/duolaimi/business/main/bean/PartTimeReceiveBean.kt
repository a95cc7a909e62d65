/*
 * Wraps a nullable list of PartTimeReceiveItemBean entries read from the JSON key list.
 */
package com.app.duolaimi.business.main.bean

data class PartTimeReceiveBean(
    var list: List<PartTimeReceiveItemBean>?
)
