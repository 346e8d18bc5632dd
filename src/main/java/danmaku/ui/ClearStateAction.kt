/*
 * Resets a selected-item triple and its paired string to null in one call.
 */
package danmaku.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.torrerex.storyline.base_data.video.entity.DanmakuItem

class ClearStateAction(
    private val state: MutableState<Triple<Offset, DanmakuItem, () -> Rect>?>,
    private val strState: MutableState<String?>
) {
    suspend operator fun invoke() {
        // Both values are cleared together, so neither is left pointing at the old item.
        state.value = null
        strState.value = null
    }
}
