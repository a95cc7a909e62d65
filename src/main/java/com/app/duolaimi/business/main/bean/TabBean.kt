/*
 * Top-level category with nullable subcategories; Serializable, so each Subcategory must be
 * Serializable too.
 */
package com.app.duolaimi.business.main.bean

import java.io.Serializable

data class TabBean(
    var cid: String?,
    var cname: String?,
    var cpic: String?,
    var subcategories: List<Subcategory>?
): Serializable
