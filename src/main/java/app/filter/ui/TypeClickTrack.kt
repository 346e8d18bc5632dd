/*
 * Sends one function_button_click event for the type filter button, with the click position given
 * at construction and the page from the last recorded page info.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 类型点击
 */
class TypeClickTrack(
    private val clickPosition: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If no page info is recorded, the page entry is null and the event is still tracked.
        val lastPageMap = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "function_button_click",
            mutableMapOf(
                "page" to lastPageMap?.get("page"),
                "click_position" to clickPosition,
                "button" to "filter_type",
            )
        )
    }
}
