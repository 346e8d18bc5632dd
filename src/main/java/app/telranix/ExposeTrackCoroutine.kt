/*
 * Hands the episode's track params to CollectAndHistoryManager, waits 50 ms, then sends one
 * content_item_expose event and marks the episode exposed.
 */
package app.telranix

import app.collect.CollectAndHistoryManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.delay

/**
 * 挂起组装曝光埋点参数并上报，上报后标记剧集已曝光
 */
suspend fun exposeTrackCoroutine(episode: ShortVideoEpisodeVOEntity, adapter: VideoDetailAdapter) {
    val pageInfo = lastPageInfo(OneTrackAnalytics)
    val params = episode.toTrackParams()
    CollectAndHistoryManager.setParams(params)
    delay(50L)
    val data = mutableMapOf(
        "page" to "detail",
        "from_page" to pageInfo?.get("from_page"),
        "item_position" to adapter.itemPosition,
        "trace_id" to adapter.viewModel.traceId,
        "item_chapter" to episode.playOrder
    )
    // Merged after the base keys, so any key in params that matches a base key replaces that
    // entry.
    data.putAll(params)
    if (adapter.viewModel.currentDramaIndex == 0) {
        data["traceKv"] = adapter.viewModel.traceKv
    }
    OneTrackAnalytics.track("content_item_expose", data)
    // If the coroutine is cancelled during the delay, no event is sent and this flag stays false.
    episode.isExposed = true
}
