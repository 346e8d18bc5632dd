/*
 * Sends a function_button_expose event for the detail page's view-collection button to
 * OneTrackAnalytics every time it is invoked.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class TrackViewCollectionExpose : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_button_expose", mapOf("page" to "detail", "button" to "view_collection_expose"))
    }
}
