/*
 * Suspend block that records one page view under a fixed page name each time it runs; the scope
 * argument is unused.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage

import kotlinx.coroutines.CoroutineScope

class DownloadPageTracker : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.trackPage("offline_download_management")
    }
}
