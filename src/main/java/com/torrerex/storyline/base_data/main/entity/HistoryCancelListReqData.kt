package com.torrerex.storyline.base_data.main.entity

/**
 * 取消历史播放请求体
 */
data class HistoryCancelListReqData(
    val userId: Long,//用户id
    val deviceId: String,//设备号
    val oneIdList: List<String>,//剧本id列表
)
