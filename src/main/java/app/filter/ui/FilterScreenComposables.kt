/*
 * Provides four ready-made composable lambdas for lazy grid cells, three showing a light gray
 * spinner and one an empty-state screen. Each fills the cell width at a fixed height. Their
 * LazyGridItemScope receiver means they can only run as lazy grid item content.
 */
package app.filter.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.mainpage.view.EmptyScreen
import app.res.DrawableRes2

internal object FilterScreenComposables {
    /**
     * A 72dp-tall row with a 22dp spinner. The Box's TopStart alignment is overridden by the
     * spinner's own align(Center).
     */
    val smallLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .height(72.dp), Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }

    /**
     * A 100dp bottom padding inside 800dp leaves a 700dp content area, so the spinner's center
     * sits 350dp from the top.
     */
    val loadingPageItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .height(800.dp)
                .padding(bottom = 100.dp), Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }

    /**
     * Uses the same 800dp height as loadingPageItem, so swapping between loading and empty keeps
     * the cell height. The title is empty and the description is a fixed string.
     */
    val emptyStateItem: @Composable LazyGridItemScope.() -> Unit = {
        EmptyScreen(
            Modifier
                .fillMaxWidth()
                .height(800.dp), title = "", desc = "暂无相关内容", painter = painterResource(id = DrawableRes2.ic_empty_data)
        )
    }

    /**
     * A 50dp footer holding a 28dp spinner, which leaves 11dp above and below it.
     */
    val footerLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp), Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp).align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
