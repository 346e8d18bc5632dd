package com.torrerex.storyline.base_data.video.entity

import com.torrerex.storyline.base_data.main.entity.SessionEvent

/**
 * 剧集详情推荐列表 请求实体类
 */
class DramaDetailRecommendReqData constructor(
    val oneId: String,
    val userId: Long,
    val pageNum: Int,
    val pageSize: Int,
    val sessionHistory: List<SessionEvent>? = null
)
