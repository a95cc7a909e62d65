/*
 * Wraps a nullable list of FanItem entries, where null and empty can differ.
 */
package com.app.duolaimi.business.main.bean

data class DirectFanBean(
    var list: List<FanItem>?
)
