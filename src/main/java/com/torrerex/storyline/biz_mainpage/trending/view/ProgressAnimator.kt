/*
 * Animates the video size in a straight line from the start to the end dimensions. It calls the
 * owner's applyVideoSize on each step and once more at the end, with steps paced about 10ms apart.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.os.SystemClock
import kotlinx.coroutines.delay

/**
 * 进度动画器，对视频尺寸做插值动画。
 *
 * 从 [startX]/[startY] 分 12 步缓动至 [endX]/[endY]，每步约 10ms，
 * 每步把插值后的宽高交给 [owner] 的 applyVideoSize。
 */
class ProgressAnimator(
    private val startX: Int,
    private val endX: Int,
    private val startY: Int,
    private val endY: Int,
    private val owner: DetailViewHolder,
) {
    suspend fun animate() {
        val steps = 12
        var fraction = 0f
        repeat(steps) {
            val stepStart = SystemClock.uptimeMillis()
            // The fraction is applied before it grows, so 0 to 120 gives 0, 10, ..., 110, and the
            // call after the loop sets exactly 120.
            val x = (startX + (endX - startX) * fraction).toInt()
            val y = (startY + (endY - startY) * fraction).toInt()
            owner.applyVideoSize(x, y)
            fraction = (fraction + 1f / steps).coerceAtMost(1f)
            val elapsed = SystemClock.uptimeMillis() - stepStart
            delay((10L - elapsed).coerceAtLeast(0L))
        }
        owner.applyVideoSize(
            (startX + (endX - startX) * 1f).toInt(),
            (startY + (endY - startY) * 1f).toInt()
        )
    }
}
