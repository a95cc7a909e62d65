/*
 * Holds one area row, linked to its parent row through F_ParentId and carrying three level flags.
 * A field without an annotation is filled from the JSON key with exactly its own name.
 */
package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

data class AddressItemBean(
    var F_AreaCode: String?,
    @SerializedName("F_AreaId") var f_AreaId: String?,
    @SerializedName("F_AreaName") var f_AreaName: String?,
    var F_CreateDate: Any?,
    var F_CreateUserId: Any?,
    var F_CreateUserName: Any?,
    var F_DeleteMark: Any?,
    var F_Description: Any?,
    var F_EnabledMark: Any?,
    var F_Layer: Any?,
    var F_ModifyDate: Any?,
    var F_ModifyUserId: Any?,
    var F_ModifyUserName: Any?,
    var F_ParentId: String?,
    var F_QuickQuery: Any?,
    var F_SimpleSpelling: Any?,
    var F_SortCode: Any?,
    var isProvince: Boolean = false,
    var isCity: Boolean = false,
    var isArea: Boolean = false
)
