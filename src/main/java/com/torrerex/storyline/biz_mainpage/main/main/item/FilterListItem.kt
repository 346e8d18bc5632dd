package com.torrerex.storyline.biz_mainpage.main.main.item

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 首页筛选模式的视频列表项。
 */
class FilterListItem(
    val item: ShortVideoVO,
)
