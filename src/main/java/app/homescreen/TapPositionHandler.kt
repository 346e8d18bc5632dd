/*
 * Stores each press's start position, packed into one Long, in the given state, looping until the
 * pointer-input coroutine is cancelled.
 */
package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapPositionHandler(
    private val state: MutableState<Long>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = awaitPointerEventScope {
        while (true) {
            val change = awaitFirstDown(requireUnconsumed = false)
            state.value = change.position.packedValue
            // Waits until this gesture lifts or is cancelled before looking for the next press.
            waitForUpOrCancellation()
        }
    }
}
