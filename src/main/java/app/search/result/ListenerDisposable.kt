/*
 * On dispose, removes the listener from activeScopes while holding listenersLock, shutting out any
 * other block synchronized on that lock.
 */
package app.search.result

import androidx.compose.runtime.DisposableEffectResult
import kotlin.coroutines.Continuation

class ListenerDisposable(
    private val listener: Function2<KeyboardStatus, Continuation<Unit>, Any?>
) : DisposableEffectResult {
    override fun dispose() {
        synchronized(listenersLock) { activeScopes.remove(listener) }
    }
}
