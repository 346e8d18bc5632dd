/*
 * Clears a boolean flag after a 500 ms delay, for use as a coroutine launch block.
 */
package selritro.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ResetAfterDelay(private val state: MutableState<Boolean>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during the delay, the flag stays unchanged.
        delay(500)
        state.value = false
    }
}
