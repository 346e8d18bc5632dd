/*
 * On disposal, removes the given callback from the shared hiddenItems collection while holding
 * lock.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

internal class ListenerDisposable3(
    private val callback: (Any, Any, Any) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(lock) {
            hiddenItems.remove(callback)
        }
    }
}
