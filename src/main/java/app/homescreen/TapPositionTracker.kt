/*
 * Stores each first-down pointer position in shared state, whether or not it was consumed, then
 * waits for up or cancel before awaiting the next press.
 */
package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

class TapPositionTracker(private val pressPosition: MutableState<Offset>) {

    suspend fun AwaitPointerEventScope.trackTaps() {
        // Runs until the surrounding pointer-input coroutine is cancelled.
        while (true) {
            val down = awaitFirstDown(requireUnconsumed = false)
            pressPosition.value = down.position
            waitForUpOrCancellation()
        }
    }
}
