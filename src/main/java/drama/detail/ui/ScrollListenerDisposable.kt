/*
 * Disposal hook for a composable effect: when the effect leaves composition or restarts, dispose
 * removes the held listener from the view model's scroll-idle listeners.
 */
package drama.detail.ui

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel

class ScrollListenerDisposable(private val viewModel: DramaDetailViewModel, private val listener: suspend (List<Int>) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        this.viewModel.removeScrollIdleListener(this.listener)
    }
}
