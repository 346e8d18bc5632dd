/*
 * Turns each emission of a (current banner index, banner list) pair into analytics events. emit
 * hands the pair to trackBannerExposure, which first reports an exposure for any banner whose key
 * is not yet in the seen set. Then, unless the skip flag is raised, it reports a swipe when the
 * index differs from the stored last one. The seen set, skip flag and last-position reference
 * belong to the creator and persist across emissions, so deduplication and direction both depend
 * on earlier calls.
 */
package app.mine.ui

import androidx.compose.runtime.MutableState

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.FlowCollector

// Reports the first exposure of each banner and the swipe direction between banner positions.
internal class BannerExposureCollector(
    private val seen: MutableSet<String>,
    private val skipFlag: MutableState<Boolean>,
    private val lastPosition: AtomicReference<Int?>,
) : FlowCollector<Pair<Int, List<IdentifyAction>>> {
    suspend fun trackBannerExposure(pair: Pair<Int, List<IdentifyAction>>) {
        val position = pair.first
        val list = pair.second
        // An index outside the list ends the call here, leaving lastPosition unchanged.
        val item = list.getOrNull(position) ?: return
        val lastPage = OneTrackAnalytics.lastPageInfo()
        // Identify and Creator each have one fixed key, so each is exposed once in total; activity
        // banners get a key per type and id.
        val key = when (item) {
            is IdentifyAction.Identify -> "identify"
            is IdentifyAction.Creator -> "creator"
            is IdentifyAction.ActivityBanner -> "activity:${item.config.activityType}:${item.config.activityId}"
        }
        // add returns false for a key already present, so the same banner shown again sends no
        // further exposure event.
        if (seen.add(key)) {
            when (item) {
                is IdentifyAction.Identify -> {
                    OneTrackAnalytics.track(
                        "medal_banner_expose",
                        mapOf("page" to lastPage?.get("page")),
                    )
                }
                is IdentifyAction.Creator -> {
                    OneTrackAnalytics.track(
                        "medal_banner_expose",
                        mapOf(
                            "page" to lastPage?.get("page"),
                            "card_id" to "creator_card",
                            "activity_id" to "creator",
                            "activity_type" to "creator_invite",
                        ),
                    )
                }
                is IdentifyAction.ActivityBanner -> {
                    OneTrackAnalytics.track(
                        "content_item_newuser_banner_expose",
                        mapOf(
                            "page" to lastPage?.get("page"),
                            "card_id" to "campus_activity_entry",
                            "activity_id" to item.config.activityId,
                            "activity_type" to item.config.activityType,
                        ),
                    )
                }
            }
        }
        // The flag suppresses exactly one swipe event and is cleared here; lastPosition is still
        // updated below.
        if (skipFlag.value) {
            skipFlag.value = false
        } else if (position != (lastPosition.get() ?: 0)) {
            // A null lastPosition counts as 0: last 1 and now 2 gives right, last 2 and now 0
            // gives left.
            val direction = if (position > (lastPosition.get() ?: 0)) "right" else "left"
            val activityType = when (item) {
                is IdentifyAction.ActivityBanner -> item.config.activityType
                is IdentifyAction.Identify -> "identify_level"
                is IdentifyAction.Creator -> "creator_invite"
            }
            val activityId = when (item) {
                is IdentifyAction.ActivityBanner -> item.config.activityId
                is IdentifyAction.Identify -> ""
                is IdentifyAction.Creator -> "creator"
            }
            OneTrackAnalytics.track(
                "campus_banner_swipe",
                mapOf(
                    "page" to lastPage?.get("page"),
                    "card_id" to "campus_swipe_banner",
                    "activity_type" to activityType,
                    "swipe_direction" to direction,
                    "card_id" to "campus_activity_entry",
                    "activity_id" to activityId,
                    "banner_index" to position,
                ),
            )
        }
        // Stored whenever an item exists at the index, so the next emission compares against this
        // position.
        lastPosition.set(position)
    }

    override suspend fun emit(pair: Pair<Int, List<IdentifyAction>>) {
        trackBannerExposure(pair)
    }
}
