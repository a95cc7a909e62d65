/*
 * Wraps a nullable, read-only List of PddCateItemBean, unlike the MutableList in PartTimeTaskBean.
 */
package com.app.duolaimi.business.main.bean

data class PddCateBean(var list: List<PddCateItemBean>?)
