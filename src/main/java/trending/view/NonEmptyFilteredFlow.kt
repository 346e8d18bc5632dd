package trending.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper que repassa apenas os valores false do flow original,
 * e somente quando a lista não estiver vazia.
 */
internal class NonEmptyFilteredFlow(
    private val flow: Flow<Boolean>,
    private val list: List<*>
) : Flow<Boolean> {

    /**
     * The list's emptiness is checked on every emission. True values, and any value arriving while
     * the list is empty, are dropped.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(object : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                // Só repassa value == false, e apenas se a lista não estiver vazia.
                if (!value && list.isNotEmpty()) {
                    collector.emit(value)
                }
            }
        })
    }
}
