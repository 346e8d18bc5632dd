/*
 * Suspend block that sends a push_click analytics event with an empty property map.
 */
package com.torrerex.storyline.splash

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class PushClickTracker : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("push_click", emptyMap())
    }
}
