/*
 * Adds the id set stored in MMKV to collectedIds and returns the result of addAll, so a missing or
 * empty set gives false.
 */
package app.collect

import kotlinx.coroutines.CoroutineScope

/**
 * 还原被移除的内容
 */
class RemovedContentRestorer : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val mv = CollectAndHistoryManager.mmkv.decodeStringSet("video_removed_content_ids")
        val filteredMap = mv?.toList() ?: listOf()

        return CollectAndHistoryManager.collectedIds.addAll(filteredMap)
    }
}
