/*
 * Describes one entry as six nullable string properties, including appid, image and status.
 */
package com.app.duolaimi.business.main.bean

data class PartTimeTaskItemBean(var appid: String?,
                                var createtime: String?,
                                var id: String?,
                                var image: String?,
                                var name: String?,
                                var status: String?)
