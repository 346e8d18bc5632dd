package com.torrerex.storyline.biz_mainpage.main.main.item

import com.torrerex.storyline.base_data.main.entity.HotVideoItem

/**
 * 首页排序模式的视频列表项。
 */
data class SortListItem(
    val item: HotVideoItem,
)
