/*
 * Matches the signature of a Flow catch action: it logs the filter-title failure and emits an
 * empty list so collectors continue.
 */
package app.preload

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

class FilterTitleErrorHandler : suspend (FlowCollector<List<List<String>>>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<List<String>>>,
        cause: Throwable
    ) {
        Log.w("NetworkPreloader", "preload FilterTitle failed", cause)
        collector.emit(emptyList())
    }
}
