/*
 * Coroutine body that stores a snapshot set of collectedIds under video_removed_content_ids;
 * duplicate ids collapse in the set.
 */
package app.collect

import kotlinx.coroutines.CoroutineScope

/**
 * 已移除视频的 ID 集合持久化到 MMKV，返回是否写入成功
 */
internal class RemovedVideoIdsSaver : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return CollectAndHistoryManager.mmkv.encode("video_removed_content_ids", CollectAndHistoryManager.collectedIds.toSet())
    }
}
