/*
 * A suspend block run in a coroutine scope; SplashCheckAndNavigate uses the same check-then-set on
 * its flag before it resolves ad placement.
 */
package com.torrerex.storyline.splash

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Navigates on after five seconds unless navigation was already triggered.
class DelayedNavigation(
    private val activity: SplashActivity,
    private val state: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(5000L)
        if (!SplashActivity.getFlagState(state)) {
            // The flag is set first, so any later check of this state skips the call.
            SplashActivity.setFlagStateAlt(state, true)
            SplashActivity.resolveAdPlacementStatic(activity)
        }
    }
}
