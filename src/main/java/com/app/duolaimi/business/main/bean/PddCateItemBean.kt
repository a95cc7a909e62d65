/*
 * Pairs a nullable id with a nullable name, both strings.
 */
package com.app.duolaimi.business.main.bean

data class PddCateItemBean(var id: String?,
                           var name: String?)
