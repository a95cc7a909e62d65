/*
 * Holds one nullable URL, which Gson reads and writes under the key ImageUrl.
 */
package com.app.duolaimi.business.main.bean

import com.google.gson.annotations.SerializedName

data class ImageUploadSingle(
    @SerializedName("ImageUrl") var imageUrl: String?
)
