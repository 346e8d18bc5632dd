/*
 * Disposal result that unregisters its callback from hiddenItems inside a block synchronized on
 * lock.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

internal class WeeklyCardDisposable(
    private val callback: (Any, Any, Any) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(lock) {
            hiddenItems.remove(callback)
        }
    }
}
