package com.torrerex.storyline.base_data.main.entity

/**
 * 历史播放request data
 */
data class HistoryListEntity(
    val oneId: String,//剧Id
    val playOrder: Int,//剧集
    val progress: Int,//当前剧集的播放进度
)
