/*
 * Holds one home-list row: an optional video, optional top videos and rank lists, plus mutable
 * display flags and watched progress.
 */
package com.torrerex.storyline.biz_mainpage.main.main.item

import com.torrerex.storyline.base_data.main.entity.HomePageRank
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * As a data class, equals covers the var flags too, so changing a flag changes equality.
 */
data class HomeListV2Item(
    val item: ShortVideoVO? = null,
    val top: List<ShortVideoVO>? = null,
    val rankList: List<HomePageRank>? = null,
    val isHistory: Boolean = false,
    var isExpose: Boolean = false,
    /** 是否展示评价图片。 */
    var showAppraisalImage: Boolean = false,
    /** 是否展示已观看卡片。 */
    var showWatchedCard: Boolean = false,
    /** 观看进度。 */
    var watchedProgress: Int = 0,
    /** 是否为快速偏好项。 */
    var isQuickPreference: Boolean = false
)
