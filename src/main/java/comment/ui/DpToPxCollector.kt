package comment.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.FlowCollector

// Forwards each emitted Dp value as a negated pixel offset.
class DpToPxCollector(
    private val function: (Int) -> Unit,
    private val density: Density
) : FlowCollector<Dp> {
    /**
     * Result is truncated toward zero after conversion, then negated; 10.5 dp at density 2 gives
     * -21.
     */
    suspend fun emitNegatedPx(f: Float) {
        function(-(with(density) { Dp(f).toPx() }.toInt()))
    }

    override suspend fun emit(value: Dp) {
        emitNegatedPx(value.value)
    }
}
