/*
 * Draws a pull-to-refresh indicator: a round, shadowed 40 dp badge that slides down with the pull
 * and plays a Lottie animation. The composable loads one composition and passes the pull state to
 * the modifier extension, which sizes, clips, moves, fades and shades the box. While the user
 * pulls, the animation frame follows the pull distance. While refreshing, a looping playback takes
 * over, with a short crossfade between the two.
 */
package app.homescreen

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.LottieAnimation

/**
 * Fixed size of the indicator box, applied by the modifier, whose height sets how far the badge
 * starts above its slot.
 */
val IndicatorSize = 40.0.dp

/**
 * Pull-to-refresh indicator that shows a Lottie animation.
 *
 * @param state The pull-to-refresh state.
 * @param isRefreshing Whether or not the indicator should show the refreshing state.
 * @param modifier The modifier to be applied to the indicator.
 * @param threshold The pull distance used to position the indicator.
 * @param color The background color of the indicator.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LottiePullToRefreshIndicator(
    state: PullToRefreshState,
    isRefreshing: Boolean,
    modifier: Modifier = Modifier,
    threshold: Dp = PullToRefreshDefaults.PositionalThreshold,
    color: Color = Color.White,
) {
    // One composition serves both crossfade branches, so the looping and pull-driven animations
    // show the same asset.
    val composition by rememberLottieComposition(
        spec = LottieCompositionSpec.Asset("pull_refresh.json"),
    )
    val lottieSize = 40.dp

    // Plays at triple speed and repeats forever while refreshing
    val progress by animateLottieCompositionAsState(
        composition = composition,
        speed = 3f,
        iterations = Int.MAX_VALUE
    )

    // The fraction passed in doubles the pull, so opacity reaches 1 at half the threshold: a
    // distanceFraction of 0.25 gives alpha 0.5.
    Box(
        modifier = modifier
            .pullToRefreshLottieIndicator(
                state = state,
                isRefreshing = isRefreshing,
                threshold = threshold,
                color = color,
                fraction = (state.distanceFraction * 2f).coerceIn(0f, 1f),
            ),
        contentAlignment = Alignment.Center
    ) {
        Crossfade(targetState = isRefreshing, animationSpec = tween(100)) { refreshing ->
            if (refreshing) {
                LottieAnimation(
                    composition = composition,
                    { progress },
                    modifier = Modifier.size(lottieSize)
                )
            } else {
                // While pulling, the pull picks the frame directly: a full threshold pull (1.0)
                // shows progress 0.5, and any pull is capped at 0.99.
                LottieAnimation(
                    composition = composition,
                    { state.distanceFraction.div(2).coerceIn(0f, 0.99f) },
                    modifier = Modifier.size(lottieSize)
                )
            }
        }

    }
}

@OptIn(ExperimentalMaterial3Api::class)
fun Modifier.pullToRefreshLottieIndicator(
    state: PullToRefreshState,
    isRefreshing: Boolean,
    threshold: Dp = PullToRefreshDefaults.PositionalThreshold,
    shape: Shape = PullToRefreshDefaults.shape,
    color: Color = Color.Unspecified,
    elevation: Dp = PullToRefreshDefaults.Elevation,
    fraction: Float = 1f,
): Modifier {
    // With no pull and no refresh, the shadow is dropped so the hidden badge casts nothing below
    // the clip edge.
    val showElevation = state.distanceFraction > 0f || isRefreshing
    return this
        .size(IndicatorSize)
        .drawWithContent {
            // Only clip the top edge so the indicator is hidden above the container
            clipRect(
                left = -Float.MAX_VALUE,
                top = 0f,
                right = Float.MAX_VALUE,
                bottom = Float.MAX_VALUE
            ) {
                this@drawWithContent.drawContent()
            }
        }
        .graphicsLayer {
            // At zero pull the badge sits one full height above its slot; with a 200 px threshold
            // and 100 px height, a 0.5 pull gives 0, and a full pull puts its bottom at 200 px.
            translationY = state.distanceFraction * threshold.roundToPx() - size.height
            // Refreshing forces full opacity even after the pull distance has gone back to zero.
            alpha = if (!isRefreshing) fraction.coerceIn(0f, 1f) else 1f
        }
        .shadow(
            elevation = if (showElevation) elevation else 0.dp,
            shape = shape,
            clip = true
        )
        .background(
            color = color,
            shape = shape
        )
}
