/*
 * Holds one composable lambda that serves as a lazy-list loading row: a full-width, 50 dp tall box
 * with a 28 dp light-gray spinner. Because it lives in an object, every list that uses it gets the
 * same lambda instance.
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

object LoadingItemSingletons {
    // 全宽列表项，中间显示加载圈
    val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            // align(Center) overrides the box's TopStart alignment for this child, so the spinner
            // sits in the middle of the 50 dp row.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
