/*
 * Builds a remembered exposure callback in which the caller supplies the dedup list, an optional
 * page override, a card id and an auto-play flag. On a card's first visibility it sends
 * content_item_expose with label, score, tag and auto-play fields. It then asks
 * VideoDetailCacheManager to prefetch that card's detail for the current user.
 */
package app.homescreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.repository.VideoDetailCacheManager
import app.tagstyle.TagStyles
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

@Composable
private fun rememberExposureWithUser(
    index: Int,
    card: HomeListV2Item,
    exposedItems: MutableList<String>,
    override: String?,
    isMainTab: Boolean,
    cardIdOverride: String?,
    autoPlayFlag: Boolean
): suspend (List<Int>, Int) -> Unit {
    return remember<suspend (List<Int>, Int) -> Unit>(index, card, exposedItems, override, isMainTab, cardIdOverride, autoPlayFlag) {
        exposure@{ visibleIndices, _ ->
            if (index !in visibleIndices) return@exposure
            // The dedup key is oneId.toString(), so a null item or a null oneId becomes "null",
            // and all such cards share one key.
            if (exposedItems.contains(card.item?.oneId.toString())) return@exposure
            exposedItems.add(card.item?.oneId.toString())
            val currentPageInfo = OneTrackAnalytics.lastPageInfo()
            val trackParams = card.item?.toTrackParams()
            val isSeriesDrama = !card.item?.seriesDramaId.isNullOrEmpty()
            val shortPlayRankInfo = card.item?.shortPlayRankInfo
            val rankLabelVal = if (isSeriesDrama) "" else shortPlayRankInfo?.currentRank?.let { shortPlayRankInfo?.rankType } ?: ""
            OneTrackAnalytics.track(
                event = "content_item_expose",
                params = mutableMapOf<String, Any?>().apply {
                    // A non-null override replaces the page value from the last page info.
                    put("page", override ?: currentPageInfo?.get("page"))
                    put("from_page", currentPageInfo?.get("from_page"))
                    put("refined_label", card.item?.upperLeftCornerLabel ?: "")
                    put("item_position", index + 1)
                    put("interact_label", if (isSeriesDrama) "serial" else "")
                    put("rank_label", rankLabelVal)
                    // The score is sent only when it is positive; a null score counts as 0 and is
                    // skipped.
                    if ((card.item?.criticsScore ?: 0) > 0) {
                        put("drama_review_score", card.item?.criticsScore ?: 0)
                    }
                    if (isMainTab) put("main_tab", "homepage")
                    cardIdOverride?.let { put("card_id", it) }
                    card.item?.picCoverId?.let { put("cover_id", it) }
                    // Track params replace the fixed keys above that share a name.
                    // content_item_tag and is_auto_play_trigger are set after them, so those two
                    // keep their own values.
                    trackParams?.let { putAll(it) }
                    val tag = TagStyles.pickTag(card.item?.cornerBadgeDesc, card.item?.upperLeftCornerLabel)
                    if (tag.isNotEmpty()) put("content_item_tag", tag)
                    put("is_auto_play_trigger", autoPlayFlag)
                }
            )
            // A missing oneId becomes "" and null user info becomes uid 0L, so the prefetch call
            // runs on every first exposure.
            val oneIdVal = card.item?.oneId ?: ""
            val uidVal = AccountManager.getUserInfo()?.userId ?: 0L
            VideoDetailCacheManager.prefetchDetail(oneIdVal, uidVal)
        }
    }
}
