/*
 * Sends one "content_item_click" event for a tapped short-video item. The event combines the page,
 * source page, channel and position with the item's own track parameters.
 */
package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

internal class ClickTracker(
    private val item: ShortVideoVO,
    private val page: String,
    private val fromPage: Any?,
    private val channel: String,
    private val index: Int,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val baseParams = item.toTrackParams()

        OneTrackAnalytics.track(
            "content_item_click",
            mutableMapOf<String, Any?>().apply {
                put("page", page)
                put("from_page", fromPage)
                put("main_tab", "center")
                put("trace_id", item.traceId)
                put("channel_tab", channel)
                // Position is reported 1-based, so index 0 becomes 1.
                put("item_position", index + 1)
            }.apply {
                // Item parameters are added last, so any key they share with the fixed entries
                // above overwrites that entry.
                putAll(baseParams)
            },
        )
    }
}
