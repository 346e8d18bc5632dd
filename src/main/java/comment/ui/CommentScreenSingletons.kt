/*
 * Holds a loading-footer item for a lazy list as a single lambda instance in an object, so callers
 * pass the same instance on every recomposition.
 */
package comment.ui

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

object CommentScreenSingletons {

    val circularProgressLambda: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // The fixed 81.dp full-width box reserves footer space. The indicator's own
            // align(Center) overrides the box's TopStart default, so the 26.dp spinner sits in the
            // middle.
            Box(modifier = Modifier.fillMaxWidth().height(81.dp), contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator(
                    modifier = Modifier.size(26.dp).align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        }

}
