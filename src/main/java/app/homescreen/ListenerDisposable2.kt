/*
 * Compose effect result that, when disposed, removes its listener from hiddenItems while holding
 * lock.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

class ListenerDisposable2(
    private val listener: suspend (List<Int>, Int?) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(lock) {
            hiddenItems.remove(listener)
        }
    }
}
