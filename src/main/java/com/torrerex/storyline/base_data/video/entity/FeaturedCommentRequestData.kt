package com.torrerex.storyline.base_data.video.entity

/**
 * 精选评论 请求参数
 */
data class FeaturedCommentRequestData(
    val reviewId: String?,
    val episodeId: String?,
    val feat: Boolean,
    val userId: String?,
    val sourceUserId: Long?,
)
