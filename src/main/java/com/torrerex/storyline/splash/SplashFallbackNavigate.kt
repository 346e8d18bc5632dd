/*
 * Waits for the activity's new-user delay, then resolves ad placement with no flag check, unlike
 * SplashCheckAndNavigate.
 */
package com.torrerex.storyline.splash

import kotlinx.coroutines.CoroutineScope

class SplashFallbackNavigate(
    private val activity: SplashActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SplashActivity.awaitNewUserDelayStatic(activity)
        SplashActivity.resolveAdPlacementStatic(activity)
    }
}
