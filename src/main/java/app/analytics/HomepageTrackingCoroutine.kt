/*
 * Reports the "homepage_interaction" page event to OneTrackAnalytics whenever this object is
 * invoked as a suspending function of a CoroutineScope.
 */
package app.analytics

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

/**
 * 在协程中上报首页交互页面事件
 */
class HomepageTrackingCoroutine : suspend (CoroutineScope) -> Unit {
    /**
     * Each invocation sends one page event, so running it again reports the page again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // 协程中上报页面事件
        OneTrackAnalytics.trackPage("homepage_interaction")
    }
}
