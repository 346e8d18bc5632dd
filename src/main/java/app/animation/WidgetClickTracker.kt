/*
 * A suspend function object that, when invoked, sends a widget_click event with the last recorded
 * page and this item's doc id.
 */
package app.animation

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * description:小组件点击上报
 */
class WidgetClickTracker(
    private val itemDocId: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If no page info is recorded, page is sent as null.
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "widget_click",
            mapOf(
                "page" to lastPageInfo?.get("page"),
                "item_docid" to itemDocId
            )
        )
    }
}
