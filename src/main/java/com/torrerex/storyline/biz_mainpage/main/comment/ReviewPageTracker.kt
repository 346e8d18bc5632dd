/*
 * Each call logs a page-view event named "drama_review" through trackPage with the
 * OneTrackAnalytics tracker.
 */
package com.torrerex.storyline.biz_mainpage.main.comment

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

class ReviewPageTracker : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        trackPage(OneTrackAnalytics, "drama_review")
    }
}
