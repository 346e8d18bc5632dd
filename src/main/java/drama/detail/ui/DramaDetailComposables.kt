/*
 * Holds reusable composable lambdas for the drama detail screen: white back and share icons, plus
 * two staggered-grid item bodies, one a loading spinner and one a blank spacer. Because they are
 * vals in an object, each lambda is created once and can be passed as slot or item content.
 */
package drama.detail.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.res.DrawableRes2 as Drawables

internal object DramaDetailComposables {
    /**
     * Both icon descriptions are fixed English strings, not string resources.
     */
    val backIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = Drawables.ic_back_new),
            contentDescription = "back",
            tint = Color.White
        )
    }

    val shareIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = Drawables.ic_drama_detail_act_share),
            contentDescription = "share",
            tint = Color.White
        )
    }

    /**
     * A full-width row 50dp tall; its 28dp light-gray spinner is aligned to Center itself, which
     * overrides the box's TopStart alignment.
     */
    val loadingItemLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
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

    /**
     * Draws nothing, and only takes up a full-width 58dp slot in the grid.
     */
    val spacerItemLambda: @Composable LazyStaggeredGridItemScope.() -> Unit = {
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(58.dp))
    }
}
