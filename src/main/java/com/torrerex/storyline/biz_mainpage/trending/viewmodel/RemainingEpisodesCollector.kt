/*
 * Applies the remaining-episodes result and ends the request. Loading, the retry indicator and the
 * in-progress flag are cleared even when the list is null.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Replaces the first drama entry with the full result and resets the request state.
 */
internal class RemainingEpisodesCollector(
    private val model: VideoDetailModel,
    private val isRetry: Boolean,
) : FlowCollector<VideoDetailResult> {
    override suspend fun emit(value: VideoDetailResult) {
        val detailResult = value
        if (detailResult.list != null) {
            // With [A, B] this gives [A, R, B] and then [R, B]; an empty list gets R at 0 and
            // loses it again.
            model.allDramaVideoList.add(minOf(1, model.allDramaVideoList.size), detailResult)
            model.allDramaVideoList.removeAt(0)
            model.videoDetailResultData.postValue(detailResult)
            model.remainingEpisodesRequestInfo.isSucceed = true
        }
        model.loading(false)
        if (isRetry) {
            model.stateRetryRemainingEpisodesLoadingData.postValue(false)
        }
        model.isRequestingRemainingEpisodes = false
    }
}
