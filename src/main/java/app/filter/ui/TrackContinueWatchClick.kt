/*
 * Records a popup click analytics event for the continue-watch button, tagged with the page taken
 * from the given parameters.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class TrackContinueWatchClick(private val params: Map<String, Any>?) : suspend (CoroutineScope) -> Unit {
    /**
     * A null map or a missing page key leaves a null page in the event map.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // OneTrack 埋点
        OneTrackAnalytics.track(
            "function_popup_click",
            mutableMapOf(
                "popup_type" to "continue_watch_library",
                "click_position" to "continue_watch_button",
                "page" to params?.get("page")
            )
        )
    }
}
