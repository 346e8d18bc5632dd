/*
 * Shows a dark rating card with a question, three Lottie-animated choices and a close icon.
 * RatingScreen holds the picked rating in state, starting at -2 for none, and passes it to every
 * RatingItem. Tapping an item stores that item's value (-1, 0 or 1) and then reports it through
 * onHeartClick. Each item reads the shared value to decide whether it can still be tapped, whether
 * its animation plays or resets, and how bright its label is.
 */
package trending.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.res.DrawableRes2 as DrawableRes
import app.res2.RawRes
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition

/**
 * The chosen rating lives in local remembered state, so it starts at -2 again whenever this
 * composable leaves and re-enters composition.
 */
@Composable
fun RatingScreen(
    ratingValue: Int,
    onHeartClick: (Int) -> Unit,
    onCloseClick: () -> Unit
) {
    // Used to turn dp sizes into sp, so text keeps a fixed on-screen size.
    val density = LocalDensity.current
    // -2: nothing picked yet; -1, 0 and 1: the rating that was picked
    val currentRating = remember { mutableIntStateOf(-2) }
    // Reading intValue here makes the screen recompose when a choice is made, and the new value
    // reaches all three items at once.
    val heartClickPosition = currentRating.intValue
    // These match the literals written into the click lambdas below; changing one without the
    // other breaks the highlight match in RatingItem.
    val notRecommendedRating = -1
    val averageRating = 0
    val recommendedRating = 1

    Box(
        modifier = Modifier
            .width(232.dp)
            .height(103.dp)
            .background(
                color = Color.Black.copy(alpha = 0.65f),
                shape = RoundedCornerShape(12.dp)
            )
            .padding(10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.BottomStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "这部剧怎么样？",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = with(density) { 14.dp.toSp() }
            )
            // SpaceEvenly spreads the leftover width, and the 12dp spacers keep a minimum gap
            // between the three 56dp items.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = 10.dp,
                        top = 8.dp,
                        end = 10.dp,
                        bottom = 0.dp
                    )
                    .height(56.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // State is set before the callback, so the choice is locked in even if the caller
                // does nothing with it.
                RatingItem(
                    ratingValue = notRecommendedRating,
                    label = "不推荐",
                    rawRes = RawRes.bumanyi,
                    heartClickPosition = heartClickPosition,
                    density = density,
                    onHeartClick = {
                        currentRating.intValue = -1
                        onHeartClick(-1)
                    }
                )
                Spacer(Modifier.width(12.dp))
                RatingItem(
                    ratingValue = averageRating,
                    label = "一般",
                    rawRes = RawRes.film_yiban,
                    heartClickPosition = heartClickPosition,
                    density = density,
                    onHeartClick = {
                        currentRating.intValue = 0
                        onHeartClick(0)
                    }
                )
                Spacer(Modifier.width(12.dp))
                RatingItem(
                    ratingValue = recommendedRating,
                    label = "推荐",
                    rawRes = RawRes.film_tuijian,
                    heartClickPosition = heartClickPosition,
                    density = density,
                    onHeartClick = {
                        currentRating.intValue = 1
                        onHeartClick(1)
                    }
                )
            }
        }
        // Aligned to the top-end of the outer box, so it overlaps the column's corner rather than
        // taking space in it.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable(interactionSource = null, indication = null) {
                    onCloseClick()
                },
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(DrawableRes.rating_close_new),
                contentDescription = "Close",
                colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.6f))
            )
        }
    }
}

/**
 * Shows one choice as a 40dp animation over a label, keyed by ratingValue against the shared
 * heartClickPosition.
 */
@Composable
private fun RatingItem(
    ratingValue: Int,
    label: String,
    rawRes: Int,
    heartClickPosition: Int,
    density: Density,
    onHeartClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(56.dp)
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The composition loads from the raw resource and is null until loading ends.
        val composition by rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(rawRes)
        )
        val toggle = rememberLottieAnimatable()
        // Taps only work while nothing is picked, so after one choice all three items stop
        // responding.
        val enabled = heartClickPosition == -2
        LottieAnimation(
            composition = composition,
            progress = { toggle.progress },
            modifier = Modifier
                .size(40.dp)
                .clickable(interactionSource = null, indication = null, enabled = enabled) {
                    if (enabled) {
                        onHeartClick()
                    }
                }
        )
        // Re-runs on every change of the shared value. On the first run, with -2, no item matches,
        // so each one resets to frame zero. After a pick, only the matching item plays once, and
        // it stays on its last frame.
        LaunchedEffect(heartClickPosition) {
            if (heartClickPosition == ratingValue) {
                toggle.animate(composition, iterations = 1)
            } else {
                toggle.snapTo(progress = 0f)
            }
        }
        // The picked label fades to full white and the rest stay at half alpha; -2 matches no
        // item, so all start dim.
        val color by animateColorAsState(
            targetValue = if (heartClickPosition == ratingValue) Color.White else Color(0x80FFFFFF)
        )
        Text(
            text = label,
            color = color,
            fontSize = with(density) { 12.dp.toSp() },
            fontWeight = FontWeight.Normal,
            lineHeight = with(density) { 16.dp.toSp() }
        )
    }
}

/**
 * Shows the card in its starting state, with no choice picked.
 */
@Composable
@Preview(showBackground = false)
fun RatingScreenPreview() {
    RatingScreen(
        5000,
        onHeartClick = {},
        onCloseClick = {}
    )
}
