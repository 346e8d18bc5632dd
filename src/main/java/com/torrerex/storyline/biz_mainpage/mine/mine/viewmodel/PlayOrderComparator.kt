/*
 * Sorts episodes by ascending playOrder through compareValues, which ranks a null value before any
 * non-null one.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import kotlin.comparisons.compareValues

class PlayOrderComparator : Comparator<ShortVideoEpisodeVOEntity> {
    override fun compare(o1: ShortVideoEpisodeVOEntity, o2: ShortVideoEpisodeVOEntity): Int =
        compareValues(o1.playOrder, o2.playOrder)
}
