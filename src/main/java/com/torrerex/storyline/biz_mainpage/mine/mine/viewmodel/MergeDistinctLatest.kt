/*
 * Merges two video lists into one entry per oneId, keeping the copy with the newest update time,
 * and returns them ordered newest first.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

internal class MergeDistinctLatest :
    suspend (List<ShortVideoVO>, List<ShortVideoVO>) -> List<ShortVideoVO> {

    override suspend fun invoke(
        first: List<ShortVideoVO>,
        second: List<ShortVideoVO>
    ): List<ShortVideoVO> {
        // maxByOrNull keeps the first maximum, so on equal times the entry from second wins.
        val all = second + first
        // Per oneId keep the entry with the latest update time
        val grouped = all.groupBy { it.oneId }
        // Each group holds at least one item, so the non-null assertion cannot fail.
        val latest = grouped.map { (_, list) -> list.maxByOrNull { it.latestUpdateTime ?: 0L }!! }
        return latest.sortedWith(HistoryMergeComparator())
    }
}
