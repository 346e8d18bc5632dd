/*
 * Holds the ids, user and page position for fetching one page of replies under a parent review.
 */
package com.torrerex.storyline.base_data.video.entity

data class CommentReplayRequestData(
    val shortPlayId: String,
    val episodeId: String,
    val parentReviewId: String,
    val userId: Long,
    val page: Int,
    val pageSize: Int
)
