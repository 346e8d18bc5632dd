/*
 * Review request with non-null fields and a String userId.
 */
package com.torrerex.storyline.base_data.video.entity

data class AddSelriTroRequestDataV2(
    val userId: String,
    val oneId: String,
    val content: String,
    val score: Int
)
