/*
 * Sorts videos by latestUpdateTime from newest to oldest and treats null as 0, so 7 comes before 3
 * and an item with no time comes after both.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

class LatestUpdateComparator : Comparator<ShortVideoVO> {
    override fun compare(o1: ShortVideoVO, o2: ShortVideoVO): Int {
        return compareValues(o2.latestUpdateTime ?: 0L, o1.latestUpdateTime ?: 0L)
    }
}
