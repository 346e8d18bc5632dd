/*
 * Suspend block sending the new-user content banner click event; its map is public, so callers can
 * still change it after construction.
 */
package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.CoroutineScope

class ContentBannerClickTracker(
    val map: MutableMap<String, Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("content_item_newuser_banner_click", map)
    }
}
