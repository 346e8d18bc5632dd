/*
 * Groups the review, user and episode ids for a comment deletion; the user id is a String here.
 */
package com.torrerex.storyline.base_data.video.entity

data class DelCommentRequestData(
    val reviewId: String,
    val userId: String,
    val episodeId: String,
)
