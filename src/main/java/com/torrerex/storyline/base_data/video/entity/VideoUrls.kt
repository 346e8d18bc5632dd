/*
 * Holds three video URLs parsed by Gson; the JSON key super fills superQuality.
 */
package com.torrerex.storyline.base_data.video.entity

import com.google.gson.annotations.SerializedName

data class VideoUrls(
    @SerializedName("super") val superQuality: String,
    val normal: String,
    val high: String,
)
