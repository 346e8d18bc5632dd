/*
 * Catch handler for a video-detail flow that ends loading, posts the error to errorData and logs
 * it.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stops loading, posts the error and logs it.
 */
internal class VideoDetailListErrorHandler(
    private val model: VideoDetailModel,
) : suspend (FlowCollector<VideoDetailResult>, Throwable) -> Unit {
    /**
     * It neither emits nor rethrows, so the flow completes after this.
     */
    override suspend fun invoke(collector: FlowCollector<VideoDetailResult>, error: Throwable) {
        model.loading(false)
        model.errorData.postValue(error)
        Log.e(model.TAG, "requestVideoDetailList: ", error)
    }
}
