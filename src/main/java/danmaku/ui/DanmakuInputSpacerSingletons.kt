/*
 * Keeps one composable lambda that draws an empty spacer as lazy grid item content, filling the
 * cell's width at a fixed height of 50dp.
 */
package danmaku.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DanmakuInputSpacerSingletons {
    /**
     * Because it is stored once in an object, every caller shares this same lambda instance
     * instead of allocating a new one for each grid item.
     */
    val spacerLambda: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
        )
    }
}
