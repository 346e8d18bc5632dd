package com.torrerex.storyline.base_data.video.entity

/**
 * 评价回复列表请求数据
 */
data class SelriTroReplayRequestData(
    val oneId: String,
    val parentReviewId: String,
    val userId: Long,
    val page: Int,
    val pageSize: Int
)
