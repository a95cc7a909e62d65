/*
 * Wraps a nullable, mutable list of PartTimeTaskItemBean records, so callers must handle null.
 */
package com.app.duolaimi.business.main.bean

data class PartTimeTaskBean(var list: MutableList<PartTimeTaskItemBean>?)
