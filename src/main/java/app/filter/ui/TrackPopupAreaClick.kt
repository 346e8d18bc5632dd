/*
 * Records the same popup click event as the continue-watch button, but with click position set to
 * area and the page taken from the given parameters.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class TrackPopupAreaClick(private val params: Map<String, Any>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Null params or no page key leaves page null in the map.
        OneTrackAnalytics.track(
            "function_popup_click",
            mutableMapOf(
                "popup_type" to "continue_watch_library",
                "click_position" to "area",
                "page" to params?.get("page")
            )
        )
    }
}
