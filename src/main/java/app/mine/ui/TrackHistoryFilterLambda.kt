/*
 * Suspend block that logs a local filter event for the center_history page, reading the current
 * type, episodes played and time-since-played filters from their three states at the moment it
 * runs.
 */
package app.mine.ui

import androidx.compose.runtime.MutableState

import com.torrerex.dependencies.track.OneTrackAnalytics

import java.util.LinkedHashMap

import kotlinx.coroutines.CoroutineScope

class TrackHistoryFilterLambda(
    private val typeState: MutableState<String>,
    private val durationState: MutableState<String>,
    private val timeState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("local_filter", LinkedHashMap(mapOf(
            "page" to "center_history",
            "shortplay_type" to readTypeFilter(typeState),
            "episodes_played" to readDurationFilter(durationState),
            "time_since_played" to readTimeFilter(timeState)
        )))
    }
}
