/*
 * Suspend lambda that logs a function_button_click event for the homepage rank icon, tagged with
 * the page from the last recorded page info.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class HomepageRankClickTracker : suspend (CoroutineScope) -> Unit {

    suspend fun track() {
        val lastInfo: Map<String, Any>? = OneTrackAnalytics.lastPageInfo()
        // The page value stays null if there is no last page info or it has no page entry.
        val params: MutableMap<String, Any?> = mutableMapOf(
            "page" to lastInfo?.get("page"),
            "button" to "homepage_rank_icon"
        )
        OneTrackAnalytics.track("function_button_click", params)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        track()
    }
}
