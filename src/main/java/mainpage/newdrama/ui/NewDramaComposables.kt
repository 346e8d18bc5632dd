/*
 * Holds reusable Compose content lambdas for the new-drama screens: a back icon plus three
 * grid-item bodies for full-page loading, empty results and a trailing loading row. Keeping them
 * as vals on an object lets callers pass the same lambda instances instead of writing new ones at
 * each call site.
 */
package mainpage.newdrama.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.res.DrawableRes2
import app.mainpage.view.EmptyScreen

object NewDramaComposables {

    val backIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = DrawableRes2.ic_back),
            contentDescription = "back",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }

    /**
     * Fills the grid width at a fixed 800dp height. The 100dp bottom padding shrinks the area the
     * spinner is centred in to 700dp, so the spinner sits 50dp above the box's true middle.
     */
    val loadingPaddedLambda: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(800.dp)
                .padding(bottom = 100.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Alignment.Center on the child overrides the box's TopStart contentAlignment.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }

    /**
     * Uses the same 800dp height as the full-page loading body, and passes a blank title.
     */
    val emptyStateLambda: @Composable LazyGridItemScope.() -> Unit = {
        EmptyScreen(
            modifier = Modifier
                .fillMaxWidth()
                .height(800.dp),
            title = "",
            desc = "暂无相关内容",
            painter = painterResource(id = DrawableRes2.ic_empty_data)
        )
    }

    val loadingRowLambda: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }
}
