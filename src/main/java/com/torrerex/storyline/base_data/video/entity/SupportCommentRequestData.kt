package com.torrerex.storyline.base_data.video.entity

/**
 * 点赞/取消点赞评论
 */
data class SupportCommentRequestData (
    /**
     * 剧集ID
     */
    val episodeId: String?,
    /**
     * 评论的ID
     */
    val reviewId: String?,
    /**
     * 用户的Id
     */
    var userId: Long?,
    /**
     * 是否为点赞
     */
    var support: Boolean,
    /**
     * 来源用户的ID
     */
    var sourceUserId: Long?
)
