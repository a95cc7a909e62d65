/*
 * Keys for values passed between screens, held as companion constants so callers write
 * RouteParams.Key instead of raw strings.
 */
package com.app.duolaimi.base.constant

class RouteParams {
    companion object {
        const val TransitioinImgUrl = "transitioin_img_url"
        const val Type = "type"
        const val Content = "content"
        const val WebShare = "web_share"
        /**
         * Values mix casing styles, such as PlatformType, SkuId and goodsId; the string value, not
         * the constant name, is what senders and readers match on, so changing a value breaks any
         * reader still using the old string.
         */
        const val PlatformType = "PlatformType"
        const val GoodsId = "goodsId"
        const val HtmlString = "html_string"
        const val Title = "title"
        const val Url = "url"
        const val VerifyCode = "verifycode"
        const val SmsMessageID = "smsmessageid"
        const val JoinImage = "join_image"
        const val Name = "name"
        const val Phone = "phone"
        const val SkuId = "SkuId"
        const val TaskId = "TaskId"
        const val cacheKey = "cacheKey"

        //选择地址时候用
        const val Position = "position"

        const val City = "city"
        const val Area = "area"
        const val Province = "province"

        const val KeyWord = "keyword"

        const val ComeFrom = "comeFrom"
    }
}
