/*
 * Fades a BarrageContainer of the given comments in and out over 400 ms as visible changes.
 * Whenever it is visible with non-blank text, the text is passed to the optional callback.
 */
package app.barrage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.torrerex.storyline.base_data.video.entity.CommentEntity

@Composable
fun BarrageFocusContainer(
    visible: Boolean,
    text: String?,
    list: List<CommentEntity>?,
    spacing: Float,
    modifier: Modifier = Modifier,
    config: BarrageLayout.BarrageConfig = BarrageLayout.BarrageConfig(),
    callback: ((String) -> Unit)? = null
) {
    // 始终使用最新的回调，不重启效果
    val currentCallback by rememberUpdatedState(callback)
    // The effect restarts only when visible or text changes, so a new list or callback never fires
    // it again.
    LaunchedEffect(visible, text) {
        if (visible && text.isNullOrBlank().not()) {
            // The non-blank check above guarantees text is non-null here.
            currentCallback?.invoke(text!!)
        }
    }
    AnimatedVisibility(
        visible = visible, // 控制显示/隐藏
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(400), initialAlpha = 0f),
        exit = fadeOut(animationSpec = tween(400), targetAlpha = 0f)
    ) {
        // isVisible stays true because this content is composed only while shown or fading out;
        // spacing is passed on as progress.
        BarrageContainer(
            config = config,
            comments = list,
            progress = spacing,
            isVisible = true
        )
    }
}
