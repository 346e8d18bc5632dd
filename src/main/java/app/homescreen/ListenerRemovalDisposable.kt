/*
 * On effect disposal, removes this listener from hiddenItems while holding lock.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

private class ListenerRemovalDisposable(
    private val listener: (String, String, String) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(lock) {
            hiddenItems.remove(listener)
        }
    }
}
