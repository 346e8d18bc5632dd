/*
 * Shows an egg progress panel inside an Android view. bind stores the config and progress state.
 * From the second call on, it picks a newly reached egg to animate. Content draws nothing until a
 * config with egg nodes and a positive end time is present.
 */
package com.torrerex.storyline.biz_mainpage.trending.eggs

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalDensity
import com.torrerex.storyline.base_data.main.entity.BrimeLinConfig
import brimelin.BrimeLinState
import brimelin.BrimeLinPanel
import res.R.string as StringIds

class BrimeLinView(
    context: Context,
    private val onClick: () -> Unit
) : AbstractComposeView(context) {

    private var config by mutableStateOf<BrimeLinConfig?>(null)
    private var progressState by mutableStateOf(BrimeLinState())
    private var animatedEggIndex by mutableStateOf<Int?>(null)
    /**
     * Stays false until the first bind, so eggs already reached at that first call are not
     * animated.
     */
    var configured: Boolean = false

    fun bind(config: BrimeLinConfig, state: BrimeLinState) {
        if (configured) {
            // Animate the highest egg newly reached since the previous state
            val newlyReached = state.reachedEggIndices - progressState.reachedEggIndices
            // Example: previously 0 and 1 reached, now 0 to 3 gives 2 and 3, so egg 3 animates; an
            // empty difference keeps the old index.
            newlyReached.maxOrNull()?.let { animatedEggIndex = it }
        }
        this.config = config
        progressState = state
        configured = true
    }

    @Composable
    override fun Content() {
        val currentConfig = config ?: return
        // An empty egg list or an end time of zero or less leaves the view blank.
        if (currentConfig.eggNodes.isEmpty() || progressState.endTimeMs <= 0L) return

        val accessibilityLabel = context.getString(StringIds.progress_egg_accessibility)
        // Font scale 1.6 gives 0.8 / 1.6 = 0.5, and 1.1 gives about 0.73; at 1.0 or below the
        // panel keeps full size.
        val density = LocalDensity.current
        // Shrink the panel when the system font scale is enlarged
        val panelScale = if (density.fontScale > 1.0f) 0.8f / density.fontScale else 1f

        BrimeLinPanel(
            config = currentConfig,
            state = progressState,
            nextEggIndex = animatedEggIndex,
            contentDescription = accessibilityLabel,
            sizeScale = panelScale,
            onClick = onClick
        )
    }
}
