/*
 * Suspend block reporting a reward entry click with the caller's page, or null for a null map, and
 * the current red dot count.
 */
package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.CoroutineScope

import app.upvote.compose.MessageUtil

class RewardEntryClickTracker(
    private val map: Map<String, Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "reward_entry_click",
            mapOf(
                "page" to map?.get("page"),
                "red_dot_number" to MessageUtil.instance.brimeLinCount.intValue,
            ),
        )
        // Called after the event is sent, so the count in the event is read before this clear
        // runs.
        MessageUtil.instance.clearProgressCount()
    }
}
