/*
 * Runs one row's entrance animation: it snaps the row's position to its start, fades alpha to 1 in
 * a separate coroutine, and suspends while the position slides linearly to the end. Each row's
 * state is looked up by row index in shared maps and arrays, so those entries must exist before
 * invoke is called.
 */
package app.barrage

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 行级动画
 *
 * 负责控制单行弹幕的淡入和滑动动画：
 * - 位置从起点线性移动到终点，时长 = (起点 - 终点) / 速度
 * - 同时透明度在 400ms 内动画到 1
 *
 * @param animatedPositions 动画位置状态
 * @param rowIndex 行索引
 * @param animatedAlpha 动画透明度
 * @param startPos 起始位置 (px)
 * @param endPos 结束位置 (px)
 * @param speed 移动速度 (px/ms)
 */
class RowFadeAnimation(
    private val animatedPositions: SnapshotStateMap<Int, Animatable<Float, AnimationVector1D>>,
    private val rowIndex: Int,
    private val animatedAlpha: SnapshotStateMap<Int, Animatable<Float, AnimationVector1D>>,
    private val startPos: FloatArray,
    private val endPos: FloatArray,
    private val speed: Float
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If either map has no entry for this row, the animation is skipped and nothing moves.
        val positionAnimatable = animatedPositions[rowIndex] ?: return
        val alphaAnimatable = animatedAlpha[rowIndex] ?: return

        val start = startPos[rowIndex]
        val end = endPos[rowIndex]
        val distance = start - end
        // Duration is distance divided by speed, truncated; for example, (1000 - (-200)) / 0.12
        // gives 10000ms. A negative result is clamped to 0 below, so the row jumps straight to its
        // end.
        val durationMillis = (distance / speed).toInt()

        // 1. 重置到起点
        positionAnimatable.snapTo(start)

        // 2. 启动透明度动画（异步，不等待）
        scope.launch {
            // Launched in the caller's scope, so this 400ms fade runs alongside the slide and is
            // not awaited.
            alphaAnimatable.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 400)
            )
        }

        // 3. 位置动画（匀速）
        positionAnimatable.animateTo(
            targetValue = end,
            animationSpec = tween(
                durationMillis = maxOf(0, durationMillis),
                easing = LinearEasing
            )
        )
    }
}
