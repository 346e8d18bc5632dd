/*
 * Returns a pointer-input block whose endless loop keeps the given state set to the position of
 * the latest press.
 */
package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** 记录每次按下的位置，然后等待抬起或取消。 */
fun tapPositionHandler(state: MutableState<Offset>): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        // requireUnconsumed = false records the press even if another handler already consumed it.
        val down = awaitFirstDown(requireUnconsumed = false)
        state.value = down.position
        // Waiting for release or cancel keeps the next loop from recording until a new press
        // starts.
        waitForUpOrCancellation()
    }
}
