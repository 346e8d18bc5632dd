/*
 * When the Compose effect is disposed, removes its exposure listener from exposureListeners while
 * holding exposureListenersLock.
 */
package app.torledex

import androidx.compose.runtime.DisposableEffectResult

class ListenerDisposable(private val listener: suspend (visibleItemIndexs: List<Int>) -> Unit) :
    DisposableEffectResult {
    override fun dispose() {
        synchronized(exposureListenersLock) {
            exposureListeners.remove(listener)
        }
    }
}
