/*
 * Waits 500 ms in the calling coroutine, then sets the flag false.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ResetFlagAfterDelayAlt(
    val state: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
        // Cancellation during delay throws, so the flag stays unchanged.
        state.value = false
    }
}
