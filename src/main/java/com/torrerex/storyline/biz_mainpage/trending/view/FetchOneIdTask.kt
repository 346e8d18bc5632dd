/*
 * Loads play history for the view's current episode id, and passes an empty string when oneId or
 * its id is null.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

class FetchOneIdTask(private val view: ControllerView) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return CollectAndHistoryManager.loadPlayHistory(view.oneId?.oneId ?: "")
    }
}
