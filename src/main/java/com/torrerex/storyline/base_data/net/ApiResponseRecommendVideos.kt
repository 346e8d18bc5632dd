package com.torrerex.storyline.base_data.net

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 推荐视频列表返回实体
 * 接口直接返回推荐视频列表
 */
data class ApiResponseRecommendVideos(
    val code: Int,
    val msg: String,
    val recommendDramaList: List<ShortVideoVO>?
)
