/*
 * When invoked, adds the given oneId through CollectAndHistoryManager.addCollect; the scope
 * argument is not used.
 */
package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

class ReportEpisodeAction(
    private val oneId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        CollectAndHistoryManager.addCollect(oneId)
    }
}
