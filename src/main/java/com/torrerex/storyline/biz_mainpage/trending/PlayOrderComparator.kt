/*
 * Orders episodes by ascending play order using compareValues, which ranks any null value before
 * non-null ones.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

import kotlin.comparisons.compareValues

class PlayOrderComparator: Comparator<ShortVideoEpisodeVOEntity> {
    override fun compare(o1: ShortVideoEpisodeVOEntity, o2: ShortVideoEpisodeVOEntity) = compareValues(o1.playOrder, o2.playOrder)
}
