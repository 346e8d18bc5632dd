/*
 * Receives video detail results from a flow, copies each accepted result's pay status into the
 * shared result object and hands that result to the detail activity.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class DetailResultCollector(
    private val result: VideoDetailResult,
    private val activity: PlayDetailActivity
) : FlowCollector<VideoDetailResult> {

    override suspend fun emit(value: VideoDetailResult) {
        handleDetailResult(value)
    }

    private suspend fun handleDetailResult(newResult: VideoDetailResult) {
        // Both the field write and the activity call run on the main thread, whatever thread the
        // flow emits on.
        withContext(Dispatchers.Main) {
            // A payStatus of 2 skips everything, so neither the stored status nor the activity
            // changes for such a result.
            if (newResult.payStatus != 2) {
                result.payStatus = newResult.payStatus
                activity.applyDetailResult(newResult)
            }
        }
    }
}
