/*
 * Cleanup for a Compose effect that removes the given scroll idle listener from the view model
 * when the effect is disposed.
 */
package brand

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.storyline.biz_mainpage.main.brand.BrandViewModel

class ScrollListenerDisposable(
    private val model: BrandViewModel,
    private val listener: suspend (List<Int>) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        model.removeScrollIdleListener(listener)
    }
}
