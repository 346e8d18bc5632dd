/*
 * Suspend block that reports a page view for page and may first override the next source page.
 */
package com.torrerex.storyline.splash

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.overrideNextFromPage
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

class SplashPageTracker(
    private val page: String?,
    private val fromPage: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null or empty page tracks nothing, not even the from-page override.
        if (!page.isNullOrEmpty()) {
            if (!fromPage.isNullOrEmpty()) {
                // This is issued ahead of trackPage.
                OneTrackAnalytics.overrideNextFromPage(fromPage)
            }
            OneTrackAnalytics.trackPage(page)
        }
    }
}
