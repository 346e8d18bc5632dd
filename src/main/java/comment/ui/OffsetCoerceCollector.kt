package comment.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Subtracts each emitted value from the maximum offset, kept within [0, max].
class OffsetCoerceCollector(
    private val function: (Int) -> Unit,
    private val state: MutableState<Float>
) : FlowCollector<Float> {
    suspend fun emitCoerced(f: Float) {
        // Values above max give 0 and negative values give max; e.g. max 100, f 30 yields 70.
        val fCoerceIn = (getMaxOffset(state) - f).coerceIn(0f, getMaxOffset(state))
        // Fraction is truncated, not rounded.
        function(fCoerceIn.toInt())
    }

    override suspend fun emit(value: Float) {
        emitCoerced(value)
    }
}
