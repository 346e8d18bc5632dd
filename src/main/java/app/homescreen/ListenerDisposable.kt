/*
 * Removes the listener from hiddenItems under lock when its Compose effect is disposed.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

// 监听器移除辅助类
private class ListenerDisposable(
    private val listener: (String, String, String) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(lock) {
            hiddenItems.remove(listener)
        }
    }
}
