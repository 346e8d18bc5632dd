package app.mine.ui

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.DownloadViewModel

/**
 * On dispose, removes [listener] from the view model's scroll-idle listeners under their lock.
 */
class DownloadScrollIdleDisposable(
    private val model: DownloadViewModel,
    private val listener: (Any?, Any?) -> Any?,
) : DisposableEffectResult {
    override fun dispose() {
        // Removal holds scrollIdleListenerListLock, the same lock any other access to this list
        // needs; an absent listener leaves it unchanged.
        synchronized(model.scrollIdleListenerListLock) {
            model.scrollIdleListenerList.remove(listener)
        }
    }
}
