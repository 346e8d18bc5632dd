/*
 * On dispose, removes the given listener from FilterCacheHolder.callbacks under
 * FilterCacheHolder.lock.
 */
package app.filter.ui

import androidx.compose.runtime.DisposableEffectResult

class FilterStateListenerRemoval(
    private val listener: suspend (List<Int>) -> Unit,
) : DisposableEffectResult {

    override fun dispose() {
        synchronized(FilterCacheHolder.lock) {
            // Removal matches by equality, so the listener passed here must be the one that was
            // registered.
            FilterCacheHolder.callbacks.remove(listener)
        }
    }
}
