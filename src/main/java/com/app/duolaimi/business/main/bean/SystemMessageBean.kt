/*
 * Wraps a nullable list of SystemMessageItemBean entries, so callers must handle null.
 */
package com.app.duolaimi.business.main.bean

data class SystemMessageBean(
    var list: List<SystemMessageItemBean>?
)
