/*
 * Orders videos newest first by latestUpdateTime, treating a null time as 0L; for example, times 5
 * and null sort as 5, then null.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import kotlin.comparisons.compareValues

internal class HistoryMergeComparator : Comparator<ShortVideoVO> {
    override fun compare(o1: ShortVideoVO, o2: ShortVideoVO) =
        compareValues(o2.latestUpdateTime ?: 0L, o1.latestUpdateTime ?: 0L)
}
