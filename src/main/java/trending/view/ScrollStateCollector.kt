package trending.view

import androidx.compose.foundation.lazy.LazyListState
import app.series.SeriesListManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector que observa o estado de scroll e notifica o SeriesListManager
 * com os índices dos itens visíveis.
 */
internal class ScrollStateCollector(
    private val manager: SeriesListManager?,
    private val state: LazyListState
) : FlowCollector<Boolean> {

    /**
     * The emitted value is ignored; every emission reports the currently visible indices. A null
     * manager turns each emission into a no-op.
     */
    override suspend fun emit(value: Boolean) {
        if (manager != null) {
            // Para cada emissão (não precisamos usar "value"), pegamos os índices visíveis
            val indices = state.getVisibleIndices()
            // Notifica o manager com os índices visíveis
            manager.notifyExposed(indices)
        }
    }
}
