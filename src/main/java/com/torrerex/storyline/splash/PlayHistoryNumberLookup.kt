/*
 * Suspend block that returns the number field of the play history loaded for id, or null when
 * loadPlayHistory yields null.
 */
package com.torrerex.storyline.splash

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

class PlayHistoryNumberLookup(
    private val id: String
) : suspend (CoroutineScope) -> Int? {
    override suspend fun invoke(scope: CoroutineScope): Int? {
        return CollectAndHistoryManager.loadPlayHistory(id)?.number
    }
}
