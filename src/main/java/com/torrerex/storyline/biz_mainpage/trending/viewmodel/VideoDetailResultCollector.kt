/*
 * Puts a video-detail result in place of the first drama entry, publishes it, and ends loading
 * even if its list is null.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Replaces the first drama entry with the new result and stops loading.
 */
internal class VideoDetailResultCollector(
    private val model: VideoDetailModel,
) : FlowCollector<VideoDetailResult> {
    override suspend fun emit(value: VideoDetailResult) {
        val detailResult = value
        if (detailResult.list != null) {
            // With [A, B] this gives [A, R, B] and then [R, B]; an empty list gains R and loses it
            // again.
            model.allDramaVideoList.add(minOf(1, model.allDramaVideoList.size), detailResult)
            model.allDramaVideoList.removeAt(0)
            model.videoDetailResultData.postValue(detailResult)
        }
        model.loading(false)
    }
}
