package com.torrerex.storyline.base_data.video.entity

/**
 * 全量短剧请求参数
 */
data class SeriesDramaListReqData(
    val seriesDramaId: Long,
    val userId: Long
)
