/*
 * Fades comment content in and out with focus and, each time focus or key changes while focused
 * with a usable key, asks the caller to load comments for that key.
 */
package com.torrerex.storyline.base_data.video.manager

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

import com.torrerex.storyline.base_data.video.entity.CommentEntity

@Composable
fun BarrageFocusContainer(
    isFocused: Boolean,
    key: String?,
    comments: List<CommentEntity>?,
    lineSpacing: Float,
    modifier: Modifier = Modifier,
    config: BarrageManager.BarrageConfig = BarrageManager.BarrageConfig(),
    onLoad: ((String) -> Unit)? = null,
) {
    // keep latest callback so LaunchedEffect won't be restarted by lambda identity changes
    val latestOnLoad by rememberUpdatedState(onLoad)

    // Restarts whenever focus or key changes, so refocusing the same key calls onLoad again.
    LaunchedEffect(isFocused, key) {
        // A null or blank key never triggers a load, even while focused.
        if (isFocused && !key.isNullOrBlank()) {
            latestOnLoad?.invoke(key)
        }
    }

    // Both fades last 400 ms; during fade-out the content stays shown until the animation ends.
    AnimatedVisibility(
        visible = isFocused,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(400)),
        exit = fadeOut(animationSpec = tween(400))
    ) {
        BarrageContainer(
            isExploding = true,
            comments = comments,
            config = config,
            modifier = Modifier,
            lineSpacing = lineSpacing   // pass it down
        )
    }
}
