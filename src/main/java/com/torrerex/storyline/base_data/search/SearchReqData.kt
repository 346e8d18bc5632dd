package com.torrerex.storyline.base_data.search

import com.torrerex.storyline.base_data.main.entity.SessionEvent

/**
 *  搜索接口请求参数
 * @param searchWord     搜索词
 * @param audience  剧集受众话术
 * @param subject   一级标签
 * @param shortPlayType  搜索类型
 * @param page  页数
 * @param pageSize  页面尺寸
 * @param order  排序，默认不传
 * @param episodeCount  集数，默认"全部"
 * @param sessionHistory  会话历史
 */
data class SearchReqData (
    val searchWord: String,
    val audience: String,
    val subject:String,
    val shortPlayType:String,
    val page:Int,
    val pageSize:Int,
    val order:String = "",
    val episodeCount:String = "全部",
    val sessionHistory: List<SessionEvent>? = null,
)
