/*
 * Wraps a lambda as the result that a DisposableEffect returns, running it on dispose.
 */
package danmaku.ui

import androidx.compose.runtime.DisposableEffectResult

class DisposeCallback(private val onDispose: () -> Unit) : DisposableEffectResult {
    override fun dispose() {
        onDispose()
    }
}
