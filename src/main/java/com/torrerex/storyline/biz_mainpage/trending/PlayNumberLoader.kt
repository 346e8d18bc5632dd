/*
 * Suspending loader for the play-history number saved for the given oneId; with no saved history
 * it falls back to 1.
 */
package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

class PlayNumberLoader(private val oneId: String) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int =
        CollectAndHistoryManager.loadPlayHistory(oneId)?.number ?: 1
}
