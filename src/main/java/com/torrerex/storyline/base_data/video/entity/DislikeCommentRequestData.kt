package com.torrerex.storyline.base_data.video.entity

/**
 * 踩一下评论 请求数据
 */
data class DislikeCommentRequestData(
    val episodeId: String?,
    val reviewId: String?,
    var userId: Long?,
    var downvote: Boolean,
    var sourceUserId: Long?,
)
