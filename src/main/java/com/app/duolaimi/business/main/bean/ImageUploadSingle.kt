package com.app.duolaimi.business.main.bean

/**
 * Holds one ImageUrl, which may be null when no value is present.
 */
data class ImageUploadSingle(
    var imageUrl: String?
)
