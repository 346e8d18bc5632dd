/*
 * Suspending action that records one page view named drama_detail each time it is invoked.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

/** 上报短剧详情页曝光 */
class DetailPageTracker : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        trackPage(OneTrackAnalytics, "drama_detail")
    }
}
