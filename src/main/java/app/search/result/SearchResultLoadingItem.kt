/*
 * Shows a centered light-gray spinner in a full-width row 50 dp tall, usable only as lazy grid
 * item content.
 */
package app.search.result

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
 * 加载更多动图
 */
object SearchResultLoadingItem {

    /**
     * Being a lambda with a LazyGridItemScope receiver, it can be passed directly as grid item
     * content.
     */
    val loadingItem: @Composable LazyGridItemScope.() -> Unit = {
        val modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)

        Box(modifier = modifier) {
            // With no progress value the spinner is indeterminate, and centering the 28 dp spinner
            // in the 50 dp row leaves 11 dp above and below.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray,
            )
        }
    }
}
