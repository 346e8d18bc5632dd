/*
 * Adds a pointer-input modifier that loops forever, handling one press at a time.
 */
package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

// Stores the position of every press into the given state
private fun Modifier.rememberPressWatcher(
    pressPosition: MutableState<Offset>
): Modifier {
    return this.pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // With requireUnconsumed = false, a press still counts even when another handler
                // has consumed it.
                val down = awaitFirstDown(requireUnconsumed = false)
                pressPosition.value = down.position
                // This waits for the press to end, so the next loop turn records a new press
                // rather than the same one.
                waitForUpOrCancellation()
            }
        }
    }
}
