/*
 * Records a page view named "login" with the analytics tracker when run as a suspend block; the
 * scope is not used.
 */
package com.torrerex.storyline.biz_account.util

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

class LoginPageTrack : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.trackPage(
            page = "login",
        )
    }
}
