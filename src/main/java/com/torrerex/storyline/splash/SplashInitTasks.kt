/*
 * Suspend block that runs the launch policy check and then loads interests, in that order, within
 * the caller's coroutine.
 */
package com.torrerex.storyline.splash

import app.homescreen.InterestRepository
import kotlinx.coroutines.CoroutineScope
import splash.LaunchPolicyChecker

class SplashInitTasks : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LaunchPolicyChecker.check()
        InterestRepository.load()
    }
}
