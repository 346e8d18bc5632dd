/*
 * Builds a coroutine block that records targetX in FestivalManager and then animates offsetX to it
 * over 300 ms, so IndicatorPulseLauncher can later snap back to the same value.
 */
package app.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope

fun SnapOffsetXAnimation(
	targetX: Float,
	offsetX: Animatable<Float, AnimationVector1D>
): suspend CoroutineScope.() -> Unit = {
	FestivalManager.apply {
		dragTargetX = targetX
	}

	offsetX.animateTo(
		targetX,
		animationSpec = tween(durationMillis = 300)
	)
}
