/*
 * Suspend lambda that, when invoked, triggers a sync of collected and history data.
 */
package com.torrerex.storyline.statelisten

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

class StateListenStartLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        //数据同步
        CollectAndHistoryManager.syncData()
    }
}
