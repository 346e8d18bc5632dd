/*
 * Provides the loading footer used as an item in a lazy staggered grid: a centered light gray
 * spinner inside a full-width strip.
 */
package app.homescreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object HomeLoadingComposables {
    /**
     * A single stored lambda, reused as item content for the grid's loading slot. The Box fills
     * the width at a fixed 50 dp height.
     */
    val loadingLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            // The 28 dp indicator is centered in the 50 dp Box, which leaves 11 dp above and below
            // it.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
