package app.telranix

import app.collect.CollectAndHistoryManager

/**
 * 在协程中调用 CollectAndHistoryManager.deleteHistory 并返回其结果
 */
suspend fun deleteHistoryCoroutine(dramaId: String) = CollectAndHistoryManager.deleteHistory(dramaId)
