/*
 * Builds a suspend lambda that reports a page view for the message tab the pager currently shows.
 */
package app.upvote.compose

import androidx.compose.foundation.pager.PagerState
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

fun TrackMessageTabEffect(pagerState: PagerState): suspend CoroutineScope.() -> Unit = {
    when (pagerState.currentPage) {
        0 -> OneTrackAnalytics.trackPage( "message_reply")
        1 -> OneTrackAnalytics.trackPage( "message_like")
        2 -> OneTrackAnalytics.trackPage( "message_follow")
        3 -> OneTrackAnalytics.trackPage( "message_notice")
    }
}
