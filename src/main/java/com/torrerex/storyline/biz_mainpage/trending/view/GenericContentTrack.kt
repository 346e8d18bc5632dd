/*
 * Sends an event under any caller-given name. It layers, in order, the last page's page and
 * from_page values, the episode's track parameters and the caller's extras.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * 通用的内容埋点
 */
class GenericContentTrack(
    private val eventName: String,
    private val view: ControllerView,
    private val extra: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val trackParams = mutableMapOf<String, Any?>()
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        trackParams["page"] = lastPageInfo?.get("page")
        trackParams["from_page"] = lastPageInfo?.get("from_page")
        view.oneId?.let { vo ->
            vo.toTrackParams()?.let { trackParams.putAll(it) }
        }

        // Extras go in last, so they override any page, from_page or episode key with the same
        // name.
        trackParams.putAll(extra)
        OneTrackAnalytics.track(eventName, trackParams)
    }
}
