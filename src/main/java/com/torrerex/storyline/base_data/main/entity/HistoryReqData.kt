/*
 * Holds one playback record: which item and episode, which user and device, and how far playback
 * got.
 */
package com.torrerex.storyline.base_data.main.entity

data class HistoryReqData(
    val oneId: String,          // 播放ID
    val playOrder: Int,         // 播放集数/序号
    val userId: Long,           // 用户id
    val deviceId: String,       // 设备ID
    val progress: Int           // 剧集播放进度
)
