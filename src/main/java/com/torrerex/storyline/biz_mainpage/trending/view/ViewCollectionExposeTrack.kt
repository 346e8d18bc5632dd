/*
 * A suspend function object that tracks a function_button_expose event with button
 * view_collection_expose. The page comes from the last page info, or is null when there is none.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class ViewCollectionExposeTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track("function_button_expose", mapOf(
            "page" to lastPageInfo?.get("page"),
            "button" to "view_collection_expose"
        ))
    }
}
