/*
 * Logs a failed load-more flow under the model's tag.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreErrorHandler(private val model: StrangerViewModel) :
    suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        Log.e(model.TAG, "loadMoreCollections: ", cause)
        // stateMoreDone is not changed, so an error does not end paging.
        model.stateMoreLoading = false
    }
}
