/*
 * Suspend function object that clears a shared Boolean flag after waiting half a second.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ResetFlagAfterDelay(
    val state: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
        // Skipped if the coroutine is cancelled during the delay.
        state.value = false
    }
}
