/*
 * Acts as a Compose disposable-effect result that unregisters one listener from
 * FilterCacheHolder.callbacks, holding FilterCacheHolder.lock during removal.
 */
package app.filter.ui

import androidx.compose.runtime.DisposableEffectResult

class FilterStateListenerDisposable(
    private val listener: suspend (List<Int>) -> Unit,
) : DisposableEffectResult {

    override fun dispose() {
        synchronized(FilterCacheHolder.lock) {
            FilterCacheHolder.callbacks.remove(listener)
        }
    }
}
