/*
 * Steps a card's video size from the start values to the end values in 12 increments about 10 ms
 * apart, then applies the exact end size.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.os.SystemClock
import kotlinx.coroutines.delay

internal suspend fun PositionAnimationTask(
    startX: Int,
    endX: Int,
    startY: Int,
    endY: Int,
    view: ImmersiveVideoCard
) {
    val steps = 12
    val stepDuration = 10L  // 每步10ms，总共120ms

    var progress = 0f

    for (i in 0 until steps) {
        val startTime = SystemClock.uptimeMillis()

        // progress runs 0, 1/12, … 11/12, so the loop never reaches the end values; the final call
        // after the loop sets them.
        val currentX = (startX + (endX - startX) * progress).toInt()
        val currentY = (startY + (endY - startY) * progress).toInt()

        view.applyVideoSize(currentX, currentY)

        progress = (progress + (1f / steps)).coerceAtMost(1f)

        // 计算需要延迟的时间
        val elapsed = SystemClock.uptimeMillis() - startTime
        // Subtracts the time spent in applyVideoSize, but never goes below zero.
        val delayTime = (stepDuration - elapsed).coerceAtLeast(0L)
        delay(delayTime)
    }

    // 确保设置最终值
    view.applyVideoSize((startX + (endX - startX) * 1f).toInt(), (startY + (endY - startY) * 1f).toInt())
}
