/*
 * Runs the stored callback, if any, then clears the visibility flag 100 ms after that callback
 * returns.
 */
package app.filter.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class DelayedResetJob(
    private val callbackState: MutableState<(suspend () -> Unit)?>,
    private val visibleState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null callback is skipped, and the flag is still cleared afterwards.
        callbackState.value?.invoke()
        kotlinx.coroutines.delay(100)
        visibleState.value = false
    }
}
