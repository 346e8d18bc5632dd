package com.torrerex.storyline.biz_mainpage.danmaku

import android.content.Context
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * 发送弹幕结果收集器
 * 处理发送弹幕后的缓存更新与UI反馈
 */
class SendDanmakuCollector(
    private val model: DanmakuViewModel,
    private val content: String,
    private val time: Long,
    private val context: Context
) : FlowCollector<String> {
    /**
     * The value is the new danmaku's id from the server. An empty string means nothing was sent:
     * the sending flag is cleared, but the cache, stream and toast are skipped.
     */
    override suspend fun emit(value: String) {
        model.isSendingDanmaku.value = false
        if (value.isNotEmpty()) {
            model.lastSendTime = System.currentTimeMillis()
            // 创建新弹幕对象
            val newDanmakuItem = DanmakuItem(
                reviewId = value,
                content = content,
                episodeOneId = model.episodeOneId,
                time = time,
                ownComment = true
            )
            
            // 更新弹幕缓存
            val entry = model.cacheEntries.firstOrNull { it.start <= time && it.end > time }
            // The item is added only if a loaded cache window covers its time; otherwise it is
            // reached only through newDanmakuSource.
            if (entry != null) {
                // The list is re-sorted so the new item lands at its time position. The entry is
                // replaced rather than edited because its data list is a copy.
                val updatedList = (entry.data + newDanmakuItem).sortedWith(TimeComparator()) 
                model.cacheEntries.remove(entry)
                model.cacheEntries.add(entry.copy(data = updatedList))
            }
            
            // 通知新弹幕
            model.newDanmakuSource.emit(newDanmakuItem)
            CustomToastUtil.showTop(context, "弹幕发送成功", 0)
        }
    }
}
