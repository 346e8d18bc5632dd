/*
 * Animates one barrage chip, picked by index from shared snapshot maps: it snaps the chip to its
 * start offset, fades its alpha in over 400 ms, and moves it linearly to its end offset at a fixed
 * pixel-per-millisecond speed.
 */
package com.torrerex.storyline.base_data.video.manager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 弹幕动画：透明度渐显，同时从起点恒速移动到终点
 */
internal class BarrageChipAnimation(
    private val chipAnims: SnapshotStateMap<Int, Animatable<Float, AnimationVector1D>>,
    private val index: Int,
    private val chipAlphas: SnapshotStateMap<Int, Animatable<Float, AnimationVector1D>>,
    private val startPositions: FloatArray,
    private val endPositions: FloatArray,
    private val speedPxPerMs: Float
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If either map has no Animatable for this index, the call returns without animating
        // anything.
        val chipAnim = chipAnims[index] ?: return
        val chipAlpha = chipAlphas[index] ?: return
        val startY = startPositions[index]
        val endY = endPositions[index]
        val distance = startY - endY
        // Truncated duration from speed: start 600, end 100, speed 0.1 gives 500 / 0.1 = 5000 ms;
        // an end below the start gives a negative value, clamped to 0 below.
        val durationMs = (distance / speedPxPerMs).toInt()

        // 先把位置设到起点
        chipAnim.snapTo(startY)
        // The fade runs in its own coroutine, alongside the move; invoke waits only for the move,
        // so the fade can outlast a move shorter than 400 ms.
        scope.launch {
            chipAlpha.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 400)
            )
        }
        chipAnim.animateTo(
            targetValue = endY,
            animationSpec = tween(
                durationMillis = durationMs.coerceAtLeast(0),
                easing = LinearEasing
            )
        )
    }
}
