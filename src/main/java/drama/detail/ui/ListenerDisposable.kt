package drama.detail.ui

import androidx.compose.runtime.DisposableEffectResult
import drama.detail.SheetCallback

class ListenerDisposable(
    private val callback: SheetCallback?,
    private val listener: suspend (List<Int>) -> Unit,
) : DisposableEffectResult {
    /**
     * Unregisters the listener that GridItemContent's DisposableEffect registered, when that
     * effect leaves composition.
     */
    override fun dispose() {
        callback?.removeListener(listener)
    }
}
