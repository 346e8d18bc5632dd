/*
 * Writes the packed start position of each press into the given state, waiting for the gesture to
 * end before listening for the next one.
 */
package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DownPositionHandler(
    private val state: MutableState<Long>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = awaitPointerEventScope {
        while (true) {
            // Takes consumed downs too, so presses handled by children still count.
            val change = awaitFirstDown(requireUnconsumed = false)
            state.value = change.position.packedValue
            waitForUpOrCancellation()
        }
    }
}
