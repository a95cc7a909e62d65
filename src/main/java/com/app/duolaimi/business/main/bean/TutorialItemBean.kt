/*
 * Holds one tutorial entry; all nine fields are nullable Strings, so sort and times stay text.
 */
package com.app.duolaimi.business.main.bean

data class TutorialItemBean(
    var a_image:String?,
    var appid: String?,
    var content: String?,
    var createtime: String?,
    var id: String?,
    var parentid: String?,
    var sort: String?,
    var title: String?,
    var updatetime: String?
){

}
