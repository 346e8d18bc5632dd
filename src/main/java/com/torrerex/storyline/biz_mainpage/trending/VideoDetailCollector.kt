/*
 * Collects video detail results from a flow, appends their episodes to the activity's list, pushes
 * the DiffUtil changes to the player controller and mirrors the same episodes into the cached
 * OfflineCachingViewModel for that oneId.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.recyclerview.widget.DiffUtil
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import kotlinx.coroutines.flow.FlowCollector

class VideoDetailCollector(
    private val activity: PlayDetailActivity
) : FlowCollector<VideoDetailResult?> {

    override suspend fun emit(value: VideoDetailResult?) {
        handleResult(value)
    }

    suspend fun handleResult(result: VideoDetailResult?) {
        // Null results or results without a list are skipped.
        val list = result?.list ?: return

        val oldItems = activity.episodeList.toList()
        activity.episodeList.addAll(list)

        val diffResult = DiffUtil.calculateDiff(EpisodeDiffCallback(oldItems, activity))
        activity.playerController?.let { diffResult.dispatchUpdatesTo(it) }
        activity.episodeMap.getOrPut(result.oneId) { OfflineCachingViewModel(result.oneId, result) }
            .videoList.apply {
                // Replaced with this batch only, while episodeList accumulates.
                clear()
                addAll(list)
            }
    }
}
