/*
 * Defines a reusable lazy-grid item that draws a full-width, 50dp-high row with a 28dp light-gray
 * circular progress indicator centred in it, for showing a loading state inside a grid.
 */
package brand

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

object BrandDetailComposables {

    /**
     * Held as a property, so every grid that uses it shares one lambda instance.
     */
    val brandDetailItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The child's own align(Alignment.Center) overrides the Box's TopStart alignment, so
            // the spinner is centred.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }

}
