/*
 * Builds a coroutine block that records targetY in FestivalManager and then animates offsetY over
 * 300 ms. The animation runs only if the caller-supplied currentY differs from the target, while
 * the target is stored in every case.
 */
package app.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope

fun SnapOffsetYAnimation(
	targetY: Float,
	currentY: Float,
	offsetY: Animatable<Float, AnimationVector1D>
): suspend CoroutineScope.() -> Unit = {
	FestivalManager.apply {
		dragTargetY = targetY
	}

	if (currentY != targetY) {
		offsetY.animateTo(
			targetY,
			animationSpec = tween(durationMillis = 300)
		)
	}
}
