package com.torrerex.storyline.base_data.search

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 搜索结果
 * @param type 搜索类型，默认1
 * @param item 短剧信息
 */
data class SearchResult(
val type: Int = 1,
val item: ShortVideoVO
)
