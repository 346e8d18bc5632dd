package com.torrerex.storyline.base_data.net

import com.torrerex.storyline.base_data.main.entity.HomePageVO
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * Tab内容返回实体
 *
 * 说明：接口直接返回 data 与 recommendDramaList，两者可能同时存在。
 */
data class ApiResponseTabContent(
    val code: Int,
    val msg: String,
    val data: HomePageVO?,
    val recommendDramaList: List<ShortVideoVO>?
)
