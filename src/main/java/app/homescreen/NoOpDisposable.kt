/*
 * Disposal handler that does nothing, for effects that need no cleanup.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
