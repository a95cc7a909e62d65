/*
 * Holds the area rows of one response as a nullable list, which may be null.
 */
package com.app.duolaimi.business.main.bean

data class AddressBean(
    var list: List<AddressItemBean>?
)
