/*
 * Provides a lazy-grid item that shows a light gray 28dp circular progress spinner inside a row
 * 50dp tall spanning the width the grid gives the item, for use as a placeholder cell.
 */
package actor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 加载状态指示器
 *
 */
object LoadingIndicators {

    /**
     * 加载占位指示符
     */
    val loadingIndicator: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // align(Alignment.Center) overrides the box's TopStart content alignment, so the
            // spinner is centred in its cell, for example leaving 11dp above and below inside the
            // 50dp height.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
