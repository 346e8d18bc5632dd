/*
 * Builds a coroutine block that sets FestivalManager's tip-shown flag when the view is hidden and
 * text is non-empty, no sooner than 5 seconds after the recorded last time.
 */
package app.animation

import androidx.compose.runtime.MutableState
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

fun MinDelayStateUpdater(
	visible: MutableState<Boolean>,
	text: String
): suspend CoroutineScope.() -> Unit = updater@{
	val festivalManagerInstance = FestivalManager
	if (visible.value || text.isEmpty()) {
		festivalManagerInstance.setTipShown(false)
		return@updater
	}

	if (festivalManagerInstance.isTipShown()) {
		return@updater
	}

	// Keep at least 5 seconds between the last recorded time and showing the tip
	val dt = System.currentTimeMillis() - festivalManagerInstance.getLastTimeMillis()
	// E.g. 2000 ms elapsed waits 3000 ms, while 6000 ms elapsed gives -1000 and skips the wait.
	val delayTime = 5000 - dt

	if (delayTime > 0) {
		delay(delayTime)
	}
	// Checked again because visibility or the flag can change during the delay.
	if (!visible.value && !festivalManagerInstance.isTipShown()) {
		festivalManagerInstance.setTipShown(true)
	}
}
