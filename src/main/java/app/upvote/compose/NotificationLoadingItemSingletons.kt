/*
 * Provides a lazy-list loading row with the same layout as LoadingItemSingletons: a full-width
 * box, 50 dp tall, with a light-gray 28 dp spinner. The lambda is kept in an object, so the
 * notification list always reuses one instance.
 */
package app.upvote.compose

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

object NotificationLoadingItemSingletons {
    // 全宽列表项，中间显示加载圈
    val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            // The child's own Center alignment wins over the box's TopStart, so the spinner is
            // centered both ways.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
