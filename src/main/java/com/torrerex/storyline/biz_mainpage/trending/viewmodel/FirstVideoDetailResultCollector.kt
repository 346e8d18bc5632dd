package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * Posts the first episodes of a drama and, when the drama has more than 3 episodes,
 * requests the remaining ones.
 */
internal class FirstVideoDetailResultCollector(
    private val model: VideoDetailModel,
    private val keyword: String,
) : FlowCollector<VideoDetailResult> {
    override suspend fun emit(value: VideoDetailResult) {
        val detailResult = value
        // A null or empty list is reported as a "no data" error and nothing is added.
        if (detailResult.list?.isEmpty() != false) {
            model.loading(false)
            model.errorData.postValue(RuntimeException("no data"))
            return
        }
        detailResult.list
        model.allDramaVideoList.add(detailResult)
        model.videoDetailResultData.postValue(detailResult)
        val totalEpisodeCount = detailResult.totalEpisodeCount
        // For example, 3 episodes stop here, while 4 fetch the rest; loading stays on until that
        // request ends.
        if (totalEpisodeCount > 3) {
            model.requestRemainingEpisodes(keyword)
        }
    }
}
