/*
 * Sends the named analytics event with the previous page's info, the current episode's fields and
 * the caller's params, merged in that order.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

class TrackPageInfoLambda(
    private val eventName: String,
    private val view: PlayDetailControllerView,
    private val params: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 带上上一页的页面信息
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // If no previous page info exists, page and from_page are still sent, with null values.
        val trackParams = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page")
        )
        view.currentEpisode?.toTrackParams()?.let { trackParams.putAll(it) }
        // Caller params go last, so on a key clash they override both page info and episode
        // fields.
        trackParams.putAll(params)
        OneTrackAnalytics.track(eventName, trackParams)
    }
}
