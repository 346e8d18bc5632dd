package com.torrerex.storyline.base_data.video.entity

/**
 * 剧集详情请求实体类
 */
data class DramaDetailRequestData constructor(
    val oneId: String,
    val userId: Long,
    val deviceId: String? = null,
)
