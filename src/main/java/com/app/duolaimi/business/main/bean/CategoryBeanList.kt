/*
 * Wraps a list of CategoryBean entries, and the list itself may be null.
 */
package com.app.duolaimi.business.main.bean

data class CategoryBeanList(
    var list: List<CategoryBean>?
)
