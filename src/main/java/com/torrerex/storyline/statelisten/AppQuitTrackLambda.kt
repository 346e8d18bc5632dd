/*
 * Records an app_quit analytics event tagged with the page from the last tracked page info, or an
 * empty string when there is none, and then calls quitLast on the tracker.
 */
package com.torrerex.storyline.statelisten

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.track.quitLast
import kotlinx.coroutines.CoroutineScope

class AppQuitTrackLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "app_quit",
            mapOf(
                "page" to (lastPageInfo?.get("page") ?: "")
            )
        )
        //应用退出
        OneTrackAnalytics.quitLast()
    }
}
