/*
 * Sends one function_button_click event for the audience filter button, carrying the caller's
 * click position and the page from the last recorded page info; the coroutine scope is never used.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 受众点击
 */
class AudienceClickTrack(
    private val clickPosition: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null page map leaves the page entry null, but the event is still sent.
        val lastPageMap = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "function_button_click",
            mutableMapOf(
                "page" to lastPageMap?.get("page"),
                "click_position" to clickPosition,
                "button" to "filter_audience",
            )
        )
    }
}
