/*
 * Compose effect cleanup that, on disposal, gives the connectivity receiver a null observer under
 * this key.
 */
package app.mine.ui

import androidx.compose.runtime.DisposableEffectResult

import com.torrerex.dependencies.NetworkConnectivityReceiver

class NetworkObserverDisposable(
    private val key: String,
) : DisposableEffectResult {
    override fun dispose() {
        NetworkConnectivityReceiver.observer(key, null)
    }
}
