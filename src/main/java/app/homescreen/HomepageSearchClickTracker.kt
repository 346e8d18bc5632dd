/*
 * Suspend lambda that sends the shared function_button_click event with button
 * homepage_search_icon and the page taken from the last page info.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class HomepageSearchClickTracker : suspend (CoroutineScope) -> Unit {

    suspend fun track() {
        val lastInfo: Map<String, Any>? = OneTrackAnalytics.lastPageInfo()
        // If the last page info is missing or lacks a page key, the page is sent as null.
        val params: MutableMap<String, Any?> = mutableMapOf(
            "page" to lastInfo?.get("page"),
            "button" to "homepage_search_icon"
        )
        OneTrackAnalytics.track("function_button_click", params)
    }

    override suspend fun invoke(scope: CoroutineScope) {
        track()
    }
}
