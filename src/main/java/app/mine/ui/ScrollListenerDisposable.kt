/*
 * Unregisters an exposure listener from ExposeState when its Compose effect is disposed, holding
 * the lock ExposeState provides for that list.
 */
package app.mine.ui

import androidx.compose.runtime.DisposableEffectResult
import app.mine.state.ExposeState

internal class ScrollListenerDisposable(
    private val exposeState: ExposeState,
    private val listener: suspend (List<Int>) -> Unit,
) : DisposableEffectResult {

    override fun dispose() {
        synchronized(exposeState.scrollIdleListenerListLock) {
            exposeState.scrollIdleListenerList.remove(listener)
        }
    }
}
