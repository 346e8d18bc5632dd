/*
 * Sends a "content_item_expose" event the first time an item shows up among the visible positions.
 * The shared ExposeState set of exposed ids stops repeat reports. The page and source page are
 * resolved from the arguments and the last recorded page info.
 */
package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import app.mine.state.ExposeState

internal class ExposureTracker(
    private val index: Int,
    private val exposeState: ExposeState,
    private val item: ShortVideoVO,
    private val page: String,
    private val channel: String,
) {

    suspend operator fun invoke(list: List<Int>) {
        // list holds visible positions; the event fires only when this index is among them and
        // oneId is not yet recorded.
        if (list.indexOf(index) >= 0 &&
            !exposeState.exposedPosition.contains(item.oneId)
        ) {
            exposeState.exposedPosition.add(item.oneId)
            OneTrackAnalytics.apply {
                val pageInfo = lastPageInfo()
                // A blank page falls back by channel: "history" gives "center_history", anything
                // else gives "center_collection".
                val newPage = page.ifBlank {
                    if (channel == "history") {
                        "center_history"
                    } else {
                        "center_collection"
                    }
                }
                // If the last page is this same page, its from_page is carried forward, so the
                // page never names itself as its source; with no page info the value is null.
                val newFromPage = if (pageInfo?.get("page") == newPage) {
                    pageInfo["from_page"]
                } else {
                    pageInfo?.get("page")
                }
                val baseParams = item.toTrackParams()

                track(
                    "content_item_expose",
                    mutableMapOf<String, Any?>().apply {
                        put("page", newPage)
                        put("from_page", newFromPage)
                        put("main_tab", "center")
                        put("channel_tab", channel)
                        put("item_position", index + 1)
                    }.apply {
                        putAll(baseParams)
                    },
                )
            }
        }
    }
}
