/*
 * Builds a remembered callback that sends a content_item_expose event for one home card the first
 * time its index appears among the visible indices. exposedItems guards against repeats per oneId
 * across calls, and the event carries fixed page and card ids plus the card's cover, chapter,
 * serial and rank fields.
 */
package app.homescreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

@Composable
private fun rememberExposureReport(
    oneId: String,
    index: Int,
    card: HomeListV2Item
): suspend (List<Int>, Int) -> Unit {
    // A change to oneId, index or card yields a new lambda; the second lambda argument is ignored.
    return remember<suspend (List<Int>, Int) -> Unit>(oneId, index, card) {
        report@{ visibleIndices, _ ->
            if (index !in visibleIndices) return@report
            if (exposedItems.contains(oneId)) return@report
            exposedItems.add(oneId)
            val currentPageInfo = OneTrackAnalytics.lastPageInfo()
            val isSeriesDrama = !card.item?.seriesDramaId.isNullOrEmpty()
            val shortPlayRankInfo = card.item?.shortPlayRankInfo
            // rankType is used only for a non-series item with a non-null currentRank; a series
            // drama, a null currentRank or a null rankType gives "".
            val rankLabelVal = if (isSeriesDrama) "" else shortPlayRankInfo?.currentRank?.let { shortPlayRankInfo?.rankType } ?: ""
            val trackParams = card.item?.toTrackParams()
            OneTrackAnalytics.track(
                event = "content_item_expose",
                params = mutableMapOf<String, Any?>().apply {
                    put("page", "homepage_interaction")
                    put("from_page", currentPageInfo?.get("from_page"))
                    put("item_position", index + 1)
                    put("card_id", "comment_homepage_card")
                    put("cover_color", card.item?.commentCoverColor)
                    put("item_chapter", card.item?.commentPlayOrder)
                    put("interact_label", if (isSeriesDrama) "serial" else "")
                    put("rank_label", rankLabelVal)
                    // Added last, so the item's track params replace any fixed key with the same
                    // name.
                    trackParams?.let { putAll(it) }
                }
            )
        }
    }
}
