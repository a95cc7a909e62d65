/*
 * Serializable subcategory record, which TabBean needs because it serializes a list of these.
 */
package com.app.duolaimi.business.main.bean

import java.io.Serializable

data class Subcategory (
    var scpic: String?,
    var subcid: String?,
    var subcname: String?
): Serializable
