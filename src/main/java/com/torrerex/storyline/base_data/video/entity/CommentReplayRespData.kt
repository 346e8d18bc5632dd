/*
 * Holds one page of replies for a parent review; replies is nullable, and userChoice defaults to
 * null.
 */
package com.torrerex.storyline.base_data.video.entity

data class CommentReplayRespData(
    val parentReviewId: String,
    val docId: String,
    val count: Int,
    val hasMore: Boolean,
    val userChoice: Int? = null,
    val replies: List<CommentReplyEntity>?
)
