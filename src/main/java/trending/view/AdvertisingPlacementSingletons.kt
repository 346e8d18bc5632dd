/*
 * Provides one shared lazy-grid item lambda that shows a loading placeholder: a full-width box
 * that keeps a 196:215 width-to-height ratio, with a small light-gray spinner inside it.
 */
package trending.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object AdvertisingPlacementSingletons {
    val adLoadingIndicatorLambda:
        @Composable
        LazyGridItemScope.() -> Unit =
        {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(196f / 215f),
                contentAlignment = Alignment.TopStart
            ) {
                // The spinner's own align(Alignment.Center) overrides the box's TopStart
                // alignment. In a 392 px wide cell, the box is 392 × 215 / 196 = 430 px tall, and
                // the 28 dp indicator sits at its middle.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        }
}
