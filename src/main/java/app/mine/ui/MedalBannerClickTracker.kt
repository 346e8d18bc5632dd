/*
 * Suspend block that reports a medal banner click, tagged with the page from the last recorded
 * page info, or null when there is none.
 */
package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import kotlinx.coroutines.CoroutineScope

class MedalBannerClickTracker : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track("medal_banner_click", mapOf("page" to lastPage?.get("page")))
    }
}
