package com.torrerex.storyline.base_data.search

import com.torrerex.storyline.base_data.main.entity.SessionEvent

/**
 * 搜索推荐接口请求参数
 */
data class SearchSugReqData(
    val sessionHistory: List<SessionEvent>? = null
)
