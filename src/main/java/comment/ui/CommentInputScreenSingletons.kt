/*
 * Holds lazy-grid item content as lambdas stored in object properties, so the same instances are
 * passed on every recomposition instead of being allocated at each call. There are two thin
 * spacers and two full-width 50.dp spacers.
 */
package comment.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object CommentInputScreenSingletons {

    /**
     * Has no width modifier, so it takes only a 0.1.dp height in its cell.
     */
    val thinSpacer1: @Composable (LazyGridItemScope.() -> Unit) = {
        Spacer(Modifier.height(0.1.dp))
    }

    val wideSpacer1: @Composable (LazyGridItemScope.() -> Unit) = {
        Spacer(Modifier.fillMaxWidth().height(50.dp))
    }

    val thinSpacer2: @Composable (LazyGridItemScope.() -> Unit) = {
        Spacer(Modifier.height(0.1.dp))
    }

    val wideSpacer2: @Composable (LazyGridItemScope.() -> Unit) = {
        Spacer(Modifier.fillMaxWidth().height(50.dp))
    }

}
