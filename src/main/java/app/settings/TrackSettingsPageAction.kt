/*
 * A suspending action that records a page view named "settings" through the shared analytics
 * object.
 */
package app.settings

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

class TrackSettingsPageAction : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val analytics = OneTrackAnalytics

        analytics.trackPage("settings")
    }
}
