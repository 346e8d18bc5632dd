/*
 * Gson maps the JSON keys id, emojiUrl and emojiType onto the same-named non-null properties.
 */
package com.torrerex.storyline.base_data.main.entity

import com.google.gson.annotations.SerializedName

data class ExpressionEntity(
    @SerializedName("id")
    val id: Long,
    @SerializedName("emojiUrl")
    val emojiUrl: String,
    @SerializedName("emojiType")
    val emojiType: String
)
