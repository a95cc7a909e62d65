/*
 * Holds banner, topicId and topicName as nullable strings, and any of them may be null.
 */
package com.app.duolaimi.business.main.bean

data class ShopBannerBean(
    var banner: String?,
    var topicId: String?,
    var topicName: String?
)
