package danmaku.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf

import com.torrerex.storyline.base_data.video.entity.DanmakuItem

/**
 * Holds Compose state for one danmaku item slot. Reads during composition recompose when the
 * setters change the values.
 */
class DanmakuItemState() {
    private val danmakuItemState: MutableState<DanmakuItem?> = mutableStateOf(null)

    /**
     * The x offset starts at 0, so callers must move it off screen before the item shows.
     */
    val offsetX: Animatable<Float, AnimationVector1D> = Animatable(0f)

    private val widthState = mutableStateOf(0f)

    private val visibleState = mutableStateOf(false)

    var isVisible: Boolean by visibleState

    /**
     * Setting null clears the slot; visibility and width are not reset with it.
     */
    var danmakuItem: DanmakuItem? by danmakuItemState

    var width: Float by widthState
}
