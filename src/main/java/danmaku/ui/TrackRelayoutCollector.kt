/*
 * Moves one danmaku item's horizontal offset toward targetOffset with a linear tween and calls
 * onFinished when it arrives or when no time remains. When paused, it freezes the item where it
 * is.
 */
package danmaku.ui

import android.util.Log

import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

import com.torrerex.storyline.base_data.video.entity.DanmakuItem

import kotlin.math.roundToInt

private suspend fun collectTrackRelayout(
    state: DanmakuItemState,
    targetOffset: Float,
    trackWidth: Float,
    item: DanmakuItem,
    animationDuration: Int,
    onFinished: (DanmakuItemState) -> Unit,
    pauseState: Boolean,
) {
    if (!pauseState) {
        val currentOffset = state.offsetX.value
        val remainingDistance = currentOffset - targetOffset
        // The remaining distance is divided by trackWidth and rounded. For example, offset 600,
        // target -200 and width 400 give 800/400 = 2, which becomes the tween duration.
        val remainingTime = (remainingDistance / trackWidth).roundToInt()
        Log.d(
            "DanmakuTrack",
            "[${item.content}] Animation RESUMED/STARTED. remainingTime=$remainingTime ms, speed=$trackWidth, duration=$animationDuration"
        )
        if (remainingTime <= 0) {
            onFinished(state)
        } else {
            val animResult = state.offsetX.animateTo(
                targetValue = targetOffset,
                animationSpec = tween(
                    durationMillis = remainingTime,
                    easing = LinearEasing
                ),
            )
            // Only a run that reaches the target reports completion.
            if (animResult.endReason == AnimationEndReason.Finished) {
                onFinished(state)
            }
        }
    } else {
        // Stopping keeps offsetX at its current value, so the next unpaused call resumes from
        // there.
        state.offsetX.stop()
    }
}
