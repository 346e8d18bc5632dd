/*
 * Returned from a Compose DisposableEffect, on disposal it removes its listener from the list
 * while holding the lock.
 */
package app.filter.ui

import androidx.compose.runtime.DisposableEffectResult

class ListenerDisposable<T>(
    private val lock: Any,
    private val listeners: MutableList<T>,
    private val listener: T
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(lock) {
            listeners.remove(listener)
        }
    }
}
