/*
 * Stores the position of each pointer press in the shared offset state for a Compose pointer input
 * block. The loop waits for a down, records its position, then waits for release or cancellation
 * before it accepts the next press.
 */
package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class ItemPressHandler(
    private val offset: MutableState<Offset>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // With requireUnconsumed set to false, presses already consumed by other handlers
                // still update the offset.
                val down = awaitFirstDown(requireUnconsumed = false)
                offset.value = down.position
                waitForUpOrCancellation()
            }
        }
    }
}
