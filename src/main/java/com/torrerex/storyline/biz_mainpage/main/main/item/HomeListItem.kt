/*
 * Groups feed videos into two- or three-card rows, with each card wrapping one video.
 */
package com.torrerex.storyline.biz_mainpage.main.main.item

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * 首页推荐列表的数据项。
 *
 * 说明：
 * - 使用 sealed class 表示“两列/三列”布局的一组卡片（`data`）。
 * - `Item` 包装单个视频。
 */
sealed class HomeListItem {
    data class TwoColumnItem(val data: List<Item>) : HomeListItem()
    data class ThreeColumnItem(val data: List<Item>) : HomeListItem()
    /**
     * isHistory defaults to false unless a caller sets it.
     */
    data class Item(val item: ShortVideoVO, val isHistory: Boolean = false)
}
