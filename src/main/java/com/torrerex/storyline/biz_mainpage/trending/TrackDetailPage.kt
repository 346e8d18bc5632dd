/*
 * Suspending action that reports a page view named "detail" to OneTrackAnalytics each time it is
 * invoked with a scope.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

class TrackDetailPage : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.trackPage("detail")
    }
}
