package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel

/**
 * Sends a "content_item_expose" event the first time the item at [index] is among the visible
 * indices, remembering its id in the view model so it is reported only once.
 */
class ExposeTrackingLambda(
    private val entity: DownloadEntity,
    private val index: Int,
    private val model: DownloadViewModel,
) {
    suspend operator fun invoke(visibleIndices: List<Int>) {
        val oneId = entity.data.oneId.orEmpty()
        val justRevealed = visibleIndices.contains(index)
        // Items with no oneId are never recorded or reported; a non-empty id is reported once per
        // exposedPosition set.
        val isNew = oneId.isNotEmpty() && !model.exposedPosition.contains(oneId)
        if (justRevealed && isNew) {
            model.exposedPosition.add(oneId)
            val lastPage = OneTrackAnalytics.lastPageInfo()
            // If the previous page was this same screen, its from_page is used so the source is
            // not reported as itself.
            val pageInfo = if (lastPage?.get("page") == "center_download") lastPage["from_page"] else lastPage?.get("page")
            // item_position is 1-based (index 0 reports 1); entity params are added last and
            // override same-named keys.
            OneTrackAnalytics.track("content_item_expose", mutableMapOf(
                "page" to "center_download",
                "from_page" to pageInfo,
                "main_tab" to "center",
                "channel_tab" to "download",
                "item_position" to index + 1,
            ).apply { putAll(entity.data.toTrackParams()) }
            )
        }
    }
}
