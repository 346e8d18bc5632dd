/*
 * Holds one page of comments, with counts, optional topic info and the ids at both ends of the
 * page.
 */
package com.torrerex.storyline.base_data.video.entity

/**
 * Every list field is nullable; hasPrev and hasNext default to false but can still be null.
 */
data class CommentRespData(
    val count: Int,
    val allComments: List<CommentEntity>?,
    val commentCount: Int?,
    val topicInfo: CommentTopicInfo? = null,
    val top: List<CommentEntity>? = null,
    val hasPrev: Boolean? = false,
    val hasNext: Boolean? = false,
    val latestId: String? = null,
    val oldestId: String? = null,
    val hot: List<CommentEntity>?
)
