/*
 * Sends a function_popup_expose event for the recommended_desktop popup, with the page fixed to
 * detail instead of read from the last page info.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class RecommendedExposeTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = mutableMapOf(
            "popup_type" to "recommended_desktop",
            "page" to "detail"
        )
        OneTrackAnalytics.track(
            "function_popup_expose",
            params
        )
    }
}
