package com.torrerex.storyline.base_data.main.entity

/**
 * 粉丝列表请求体
 */
data class FollowerRequestData(
    val userId: Long,
    val page: Int,
    val pageSize: Int,
)
