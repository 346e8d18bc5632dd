/*
 * Merges two video lists into one list with no duplicate oneId and orders it with
 * LatestUpdateComparator.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

// Keeps the most recently updated entry per oneId, newest first.
class LatestPerGroupMerger :
    suspend (List<ShortVideoVO>, List<ShortVideoVO>) -> List<ShortVideoVO> {
    override suspend fun invoke(
        firstList: List<ShortVideoVO>,
        secondList: List<ShortVideoVO>
    ): List<ShortVideoVO> {
        // secondList comes first and maxBy keeps the first maximum, so on a tie the secondList
        // entry wins; a null time counts as 0, so of null and 5 the 5 is kept.
        return (secondList + firstList)
            .groupBy { it.oneId }
            .map { (_, group) -> group.maxBy { it.latestUpdateTime ?: 0L } }
            .sortedWith(LatestUpdateComparator())
    }
}
