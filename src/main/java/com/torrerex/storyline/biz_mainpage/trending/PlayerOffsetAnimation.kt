/*
 * Moves each attached holder's selfColor.selfOffset to 1 when isOffset is true, else to 0.
 * Non-current holders jump straight there, and so does a current holder whose player is not
 * playing; a playing current holder is stepped frame by frame. Work stops if the activity is
 * finishing or destroyed.
 */
package com.torrerex.storyline.biz_mainpage.trending

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PlayerOffsetAnimation(
    private val detailActivity: PlayDetailActivity,
    private val isOffset: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (detailActivity.isFinishing || detailActivity.isDestroyed) {
            return
        }

        val currentHolder = detailActivity.playerController?.currentHolder
        val allHolders = detailActivity.playerController?.attachedHolders.orEmpty()

        // 先把所有非当前 holder 直接设置为目标偏移值
        val targetOffset = if (isOffset) 1f else 0f
        for (holder in allHolders) {
            if (holder != currentHolder) {
                holder.selfColor.selfOffset = targetOffset
            }
        }

        if (currentHolder == null) {
            return
        }

        // 如果当前holder没有播放，直接设置为目标值，不需要动画
        if (currentHolder.currentPlayer?.isPlaying != true) {
            currentHolder.selfColor.selfOffset = targetOffset
            return
        }

        // Starts from the opposite end, not from the holder's present value; 0.01 per 16 ms gives
        // about 100 frames, roughly 1.6 s.
        var cur = if (isOffset) 0f else 1f
        val speed = if (isOffset) 0.01f else -0.01f
        while (true) {
            if (detailActivity.isFinishing || detailActivity.isDestroyed) {
                return
            }
            currentHolder.selfColor.selfOffset = cur
            // Float steps of 0.01 rarely land exactly on 1 or 0, so this range check is what ends
            // the loop.
            if (speed > 0 && cur >= 1f || speed < 0 && cur <= 0f) {
                break
            }
            cur += speed
            delay(16)
        }
    }
}
