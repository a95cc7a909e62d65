/*
 * Wraps a nullable list of image URL strings in one object.
 */
package com.app.duolaimi.business.main.bean

data class ImageUpload(
    var ImageUrls: List<String>?
)
