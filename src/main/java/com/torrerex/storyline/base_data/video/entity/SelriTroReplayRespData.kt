package com.torrerex.storyline.base_data.video.entity

/**
 * 评价回复列表响应数据
 */
data class SelriTroReplayRespData(
    val parentReviewId: String,
    val count: Int,
    val hasMore: Boolean,
    val replies: MutableList<CommentReplyEntity>?,
)
