package danmaku.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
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
    private val alphaAnimatable: Animatable<Float, AnimationVector1D> = Animatable(0f)

    private val progressState = mutableStateOf(0f)

    private val visibleState = mutableStateOf(false)

    val isVisible: Boolean
        get() = visibleState.value

    val danmakuItem: DanmakuItem?
        get() = danmakuItemState.value

    val progress: Float
        get() = progressState.value

    val alphaAnimatable1: Animatable<Float, AnimationVector1D>
        get() = alphaAnimatable

    fun setVisible(b: Boolean) {
        visibleState.value = b
    }

    /**
     * Passing null clears the slot; visibility and progress are not reset with it.
     */
    fun setDanmakuItem(danmakuItem: DanmakuItem?) {
        danmakuItemState.value = danmakuItem
    }

    fun setProgress(progress: Float) {
        progressState.value = progress;
    }
}
