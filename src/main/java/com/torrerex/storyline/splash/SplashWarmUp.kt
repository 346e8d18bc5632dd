/*
 * Suspend block that only calls trackFirstLaunch, so it can run inside a coroutine scope.
 */
package com.torrerex.storyline.splash

import kotlinx.coroutines.CoroutineScope
import splash.trackFirstLaunch

class SplashWarmUp : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        trackFirstLaunch()
    }
}
