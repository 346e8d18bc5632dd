/*
 * Waits for the activity's new-user delay, then resolves ad placement once, guarded by the same
 * flag check DelayedNavigation uses.
 */
package com.torrerex.storyline.splash

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SplashCheckAndNavigate(
    private val activity: SplashActivity,
    private val state: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SplashActivity.awaitNewUserDelayStatic(activity)
        if (!SplashActivity.getFlagState(state)) {
            // The flag is set before resolving, so the other guard sees it.
            SplashActivity.setFlagStateAlt(state, true)
            SplashActivity.resolveAdPlacementStatic(activity)
        }
    }
}
