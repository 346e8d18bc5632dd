/*
 * Holds a composable loading row for lazy lists as an object property, so every caller shares one
 * lambda instance.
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

/**
 * The lambda has LazyItemScope as its receiver, so it fits item slots in a LazyColumn or LazyRow.
 */
object UpvoteScreenSingletons {
    // Loading row shown at the end of the list while more items are fetched
    val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The Box aligns content to TopStart, but align(Center) overrides that, centring the
            // 28dp spinner in the full-width 50dp row.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray,
            )
        }
    }
}
