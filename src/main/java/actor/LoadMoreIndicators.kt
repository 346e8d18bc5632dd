/*
 * Provides a lazy-list item that shows a light gray 28dp circular progress spinner inside a
 * full-width row 50dp tall, for use as a placeholder item in a LazyColumn or LazyRow.
 */
package actor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 加载状态指示器
 */
object LoadMoreIndicators {

    /**
     * 加载占位指示符
     */
    val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // align(Alignment.Center) overrides the box's TopStart content alignment, so the
            // spinner sits in the middle of the 50dp row with about 11dp of space above and below.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
