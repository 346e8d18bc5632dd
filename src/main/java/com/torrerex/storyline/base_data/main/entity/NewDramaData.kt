package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 新剧推荐列表的分页数据
 */
data class NewDramaData(
    val page: Int?,
    val pageSize: Int?,
    val offset: Int?,
    val count: Int?,
    val hasMore: Boolean?,
    val newRecommendList: List<ShortVideoVO>?
)
