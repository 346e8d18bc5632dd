/*
 * Orders episodes by ascending play order when sorting.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

class PlayOrderComparator : Comparator<ShortVideoEpisodeVOEntity> {
    override fun compare(o1: ShortVideoEpisodeVOEntity, o2: ShortVideoEpisodeVOEntity): Int {
        // A null play order, if any, sorts before every non-null one.
        return compareValues(o1.playOrder, o2.playOrder)
    }
}
