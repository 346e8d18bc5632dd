/*
 * Waits 100 ms, then asks the activity's player controller to refresh its collect state; nothing
 * happens if the controller is null.
 */
package com.torrerex.storyline.biz_mainpage.trending

import kotlinx.coroutines.CoroutineScope

class RefreshEpisodeListDelayed(private val activity: PlayDetailActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        kotlinx.coroutines.delay(100L)
        activity.playerController?.refreshCollectState()
    }
}
