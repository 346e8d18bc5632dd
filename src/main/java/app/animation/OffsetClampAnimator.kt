/*
 * Builds a coroutine block that moves an item to the nearer horizontal edge and clamps its
 * vertical position between the top and bottom padding limits. Both axes animate over 300 ms in
 * parallel child coroutines. Each target is stored in FestivalManager before its animation starts,
 * and IndicatorPulseLauncher reads those values to snap back. Taking min and max of the two Y
 * limits keeps coerceIn from throwing when the paddings overlap.
 */
package app.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

fun OffsetClampAnimator(
	offsetX: Animatable<Float, AnimationVector1D>,
	aspectRatio: Float,
	itemHeightPx: Float,
	xEdgePadding: Float,
	offsetY: Animatable<Float, AnimationVector1D>,
	density: Density,
	itemHeight: Float,
	scope: CoroutineScope,
	minPaddingTop: MutableState<Dp>,
	minPaddingBottom: MutableState<Dp>,
): suspend CoroutineScope.() -> Unit = {
	val currentX = offsetX.value
	val centerX = aspectRatio / 2f
	val targetX = when {
		// E.g. itemHeightPx 1000, aspectRatio 100 and currentX 380 give 430 < 500, so the item
		// goes to xEdgePadding; with currentX 460 it goes to 1000 - 100 - xEdgePadding.
		currentX + centerX < itemHeightPx / 2f -> xEdgePadding
		else -> itemHeightPx - aspectRatio - xEdgePadding
	}

	val currentY = offsetY.value
	val minY = min(
		with(density) { minPaddingTop.value.toPx() },
		itemHeight - with(density) { minPaddingBottom.value.toPx() } - aspectRatio
	)
	val maxY = max(
		with(density) { minPaddingTop.value.toPx() },
		itemHeight - with(density) { minPaddingBottom.value.toPx() } - aspectRatio
	)
	val targetY = currentY.coerceIn(minY, maxY)
	scope.launch {
		launch {
			FestivalManager.apply {
				dragTargetX = targetX
			}

			offsetX.animateTo(
				targetX,
				animationSpec = tween(durationMillis = 300)
			)

		}
		launch {
			FestivalManager.apply {
				dragTargetY = targetY
			}

			// The target is stored either way, but Y animates only when clamping changed it.
			if (currentY != targetY) {
				offsetY.animateTo(
					targetY,
					animationSpec = tween(durationMillis = 300)
				)
			}
		}
	}
}
