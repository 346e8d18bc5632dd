/*
 * Effect result whose dispose removes the given listener from the callback. With a null callback,
 * dispose does nothing.
 */
package drama.detail.ui

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import drama.detail.SheetCallback

class ListenerDisposable(
    private val callback: SheetCallback?,
    private val listener: suspend (List<RecommendShortVideoVO>) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        callback?.removeListener(listener)
    }
}
