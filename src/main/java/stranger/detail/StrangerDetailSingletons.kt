/*
 * Holds a shared composable lambda that draws a loading row in a lazy grid. Because it lives in an
 * object, every caller reuses one lambda instance instead of creating a new one.
 */
package stranger.detail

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

object StrangerDetailSingletons {

    // 加载中的 ui 组件
    val loadingItem: (@Composable LazyGridItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
        ) {
            // The 28dp spinner is centred in the 50dp-high full-width box, which leaves 11dp above
            // and below it.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
