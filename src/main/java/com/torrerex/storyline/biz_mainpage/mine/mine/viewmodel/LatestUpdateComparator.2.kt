package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import kotlin.comparisons.compareValues

/**
 * Sorts newest first; a null update time counts as 0, so such entries sink to the end.
 */
internal class LatestUpdateComparator : Comparator<ShortVideoVO> {
    override fun compare(o1: ShortVideoVO, o2: ShortVideoVO) =
        compareValues(o2.latestUpdateTime ?: 0L, o1.latestUpdateTime ?: 0L)
}
