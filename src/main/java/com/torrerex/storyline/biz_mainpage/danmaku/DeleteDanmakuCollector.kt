/*
 * Applies a successful delete of one danmaku to the shared view model and UI. It marks the item
 * hidden and deleted, drops it from the cache entry whose time range holds it, and shows a toast;
 * the emitted value itself is not read.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * 删除弹幕结果收集器
 * 处理删除弹幕后的UI更新
 */
class DeleteDanmakuCollector(
    private val model: DanmakuViewModel,
    private val item: DanmakuItem,
    private val context: Context
) : FlowCollector<Int> {
    
    /**
     * Adding the id to hiddenDanmakuIds means a later load of the same range filters this item out
     * again.
     */
    override suspend fun emit(value: Int) {
        // 更新隐藏状态
        model.hiddenDanmakuIds.add(item.reviewId)
        item.isDeletedState.value = true
        
        // 从缓存中移除该弹幕
        val entry = model.cacheEntries.firstOrNull { it.start <= item.time && it.end > item.time }
        if (entry != null) {
            val filteredList = entry.data.filter { it.reviewId != item.reviewId }
            // Entries are replaced with a copy rather than edited, and the new copy goes to the
            // end of cacheEntries.
            model.cacheEntries.remove(entry)
            model.cacheEntries.add(entry.copy(data = filteredList))
        }
        
        CustomToastUtil.showTop(context, "弹幕已删除")
    }
}
