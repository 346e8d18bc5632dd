/*
 * Stores a set snapshot of the manager's collectedIds and returns the encode result.
 */
package app.collect

import kotlinx.coroutines.CoroutineScope

/**
 * 保存已移除的contentId集合到MMKV
 */
class RemovedContentIdsSaver : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean =
        CollectAndHistoryManager.mmkv.encode("video_removed_content_ids", CollectAndHistoryManager.collectedIds.toSet())
}
