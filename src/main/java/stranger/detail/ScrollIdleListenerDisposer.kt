/*
 * Used as a DisposableEffect result: when the effect leaves composition or its keys change, the
 * listener is removed from the view model.
 */
package stranger.detail

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel.StrangerViewModel

class ScrollIdleListenerDisposer(
    private val model: StrangerViewModel,
    private val listener: OnScrollIdleListener
) : DisposableEffectResult {

    override fun dispose() {
        model.removeScrollIdleListener(listener)
    }
}
