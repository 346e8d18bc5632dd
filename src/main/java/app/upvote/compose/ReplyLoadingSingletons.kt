/*
 * Holds one shared composable lambda for a lazy-list loading row, so every caller reuses the same
 * instance instead of creating a new lambda.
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

internal object ReplyLoadingSingletons {
    /**
     * Draws a full-width row 50dp tall with a 28dp light gray spinner.
     */
    val spinnerLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The align(Alignment.Center) modifier overrides the Box's TopStart content alignment
            // for this child, so the spinner sits in the center of the row.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
