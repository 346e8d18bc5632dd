/*
 * Suspend block that sends the new-user content banner click event with whatever the caller's map
 * holds when invoked.
 */
package app.mine.ui

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.CoroutineScope

class ContentBannerClickReporter(
    private val map: MutableMap<String, Any?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("content_item_newuser_banner_click", map)
    }
}
