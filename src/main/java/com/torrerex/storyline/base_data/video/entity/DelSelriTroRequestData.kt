/*
 * Groups a review id, a String user id and oneId for a DelSelriTro request.
 */
package com.torrerex.storyline.base_data.video.entity

data class DelSelriTroRequestData(
    val reviewId: String,
    val userId: String,
    val oneId: String,
)
