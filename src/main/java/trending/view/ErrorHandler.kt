/*
 * Serves as a flow catch handler that calls updateLoading with the state and true on any error,
 * ignoring the exception.
 */
package trending.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class ErrorHandler(
    private val state: MutableState<Boolean>
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        updateLoading(state, true)
    }
}
