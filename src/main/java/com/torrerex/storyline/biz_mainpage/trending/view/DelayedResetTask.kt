/*
 * Waits delayMillis, then clears the card's pending-delay flag, resets the player if the card has
 * none, and clears the stored delay job.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import kotlinx.coroutines.delay

suspend fun DelayedResetTask(
    delayMillis: Long,
    view: ImmersiveVideoCard
) {
    delay(delayMillis)

    // 重置状态
    view.setPendingDelay(false)

    // 如果 Player 为 null，重置播放器
    if (view.getPlayer() == null) {
        view.resetPlayer()
    }

    view.setDelayJob(null)
}
