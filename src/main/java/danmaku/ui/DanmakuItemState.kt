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
     * Alpha starts at 0, so callers must animate it up before the item shows.
     */
    val alphaAnimatable: Animatable<Float, AnimationVector1D> = Animatable(0f)

    private val progressState = mutableStateOf(0f)

    private val visibleState = mutableStateOf(false)

    var isVisible: Boolean by visibleState

    /**
     * Setting null clears the slot; visibility and progress are not reset with it.
     */
    var danmakuItem: DanmakuItem? by danmakuItemState

    var progress: Float by progressState

    val alphaAnimatable1: Animatable<Float, AnimationVector1D>
        get() = alphaAnimatable
}
