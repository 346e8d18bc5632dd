/*
 * Builds a coroutine block that, once the pulse counter exceeds 1, jumps both animatables straight
 * to the drag targets stored in FestivalManager, with no animation.
 */
package app.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun IndicatorPulseLauncher(
	indicatorPulse: MutableIntState,
	floatAnimatableX: Animatable<Float, AnimationVector1D>,
	floatAnimatableY: Animatable<Float, AnimationVector1D>,
): suspend CoroutineScope.() -> Unit = {
	if (indicatorPulse.intValue > 1) {
		// X and Y snap in separate child coroutines of the receiver scope, so neither waits on the
		// other.
		launch {
			val animX = FestivalManager.dragTargetX
			floatAnimatableX.snapTo(animX)
		}
		launch {
			val animY = FestivalManager.dragTargetY
			floatAnimatableY.snapTo(animY)
		}
	}
}
