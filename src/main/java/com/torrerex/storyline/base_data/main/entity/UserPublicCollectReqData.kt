package com.torrerex.storyline.base_data.main.entity

/**
 * 他人公开收藏列表请求
 */
data class UserPublicCollectReqData(
    val userId: String,
    val deviceId: String,
    val pageNum: Int,
    val pageSize: Int,
)
