/*
 * Takes one loaded page of danmaku for the range starting at start, filters out hidden and
 * reported items, stores them in the view model cache and pushes the newly visible ones to the
 * display list. It clears the pending marker for that range first, so the range may be requested
 * again.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import app.comment.CommentReportManager
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * 弹幕加载结果收集器
 */
class LoadDanmakuCollector(
    private val model: DanmakuViewModel,
    private val start: Long,
    private val fromTime: Long
) : FlowCollector<List<DanmakuItem>> {
    override suspend fun emit(items: List<DanmakuItem>) {
        // 移除待处理状态
        model.pendingRequests.remove(start)
        
        // Hidden ids are the locally hidden or deleted ones plus those reported for this episode.
        val hiddenIds = model.hiddenDanmakuIds + 
            CommentReportManager.loadReportedDanmaku(model.episodeOneId)
        
        val displayItems = items.filter { it.reviewId !in hiddenIds }
        
        // 更新或添加缓存条目
        val entry = model.cacheEntries.firstOrNull { it.start == start }
        // Entries are keyed by exact start; a match gets the new items appended after its old
        // data, otherwise a new entry spans start to start + DANMAKU_GAP.
        if (entry != null) {
            val mergedList = entry.data + displayItems
            model.cacheEntries.remove(entry)
            model.cacheEntries.add(entry.copy(data = mergedList))
        } else {
            model.cacheEntries.add(
                DanmakuViewModel.CacheEntry(
                    start = start,
                    end = start + model.DANMAKU_GAP,
                    data = displayItems
                )
            )
        }
        
        // 更新当前显示的弹幕列表
        val newItemsToShow = displayItems
            .filter { it.time >= fromTime }
            .filter { display -> model.showDanmakuList.none { existing -> existing.reviewId == display.reviewId } }
        
        // Only items at or after fromTime and not already shown by reviewId are added, e.g. with
        // fromTime 12000 an item at 11000 is cached but not shown.
        model.showDanmakuList.addAll(newItemsToShow)
    }
}
