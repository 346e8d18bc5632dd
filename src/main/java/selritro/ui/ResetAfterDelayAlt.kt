/*
 * Coroutine block that waits 500 ms and then sets the given boolean state to false.
 */
package selritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ResetAfterDelayAlt(private val state: MutableState<Boolean>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A cancellation during this wait skips the reset, leaving the flag true.
        delay(500)
        state.value = false
    }
}
