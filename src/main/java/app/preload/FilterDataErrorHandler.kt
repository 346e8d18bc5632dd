/*
 * Matches the signature of a Flow catch action: it logs the filter-data preload failure and emits
 * an empty list in place of the error.
 */
package app.preload

import android.util.Log
import app.home.item.ExposedVideoItem

import kotlinx.coroutines.flow.FlowCollector

class FilterDataErrorHandler : suspend (FlowCollector<List<ExposedVideoItem>>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<ExposedVideoItem>>,
        cause: Throwable
    ) {
        Log.w("NetworkPreloader", "preload FilterData failed", cause)
        collector.emit(emptyList())
    }
}
