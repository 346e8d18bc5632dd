/*
 * Builds the content of a loading placeholder for a lazy grid item; the lambda's LazyGridItemScope
 * receiver lets it fill an item's content slot.
 */
package app.mine.ui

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
 * 子页网格中的加载占位项：浅灰色转圈。
 */
object MineSubviewComposables {

    /**
     * Each call returns a new lambda, and its box gives every placeholder a full-width row 50 dp
     * tall.
     */
    fun mineSubviewItemContent(): @Composable LazyGridItemScope.() -> Unit =
        {
            Box(
                modifier = Modifier.fillMaxWidth().height(50.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // align(Center) overrides the box's TopStart for this child, so the 28 dp spinner
                // leaves 11 dp above and below it.
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp).align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        }
}
