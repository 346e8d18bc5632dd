/*
 * Catch handler for the next-drama flow that logs the error and clears stateLoadingNextDrama, the
 * same flag that NextDramaListCollector clears on success.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs a failed next-drama request and clears the loading state.
 */
internal class RequestNextDramaErrorHandler(
    private val model: VideoDetailModel,
) : suspend (FlowCollector<VideoDetailResult>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<VideoDetailResult>, error: Throwable) {
        Log.e(model.TAG, "requestNextVideoDetailList: ", error)
        // Nothing is emitted, so the flow completes without a result.
        model.stateLoadingNextDrama = false
    }
}
