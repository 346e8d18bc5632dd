/*
 * Supplies a loading row for lazy lists as a shared composable lambda: a full-width, 50dp-tall Box
 * with a light grey spinner in its middle.
 */
package app.teenager.verify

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

internal object TeenModeSingletons {
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The child's own align(Alignment.Center) overrides the Box's TopStart
            // contentAlignment, so a 28dp spinner in a 50dp box leaves (50 - 28) / 2 = 11dp above
            // and below.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
