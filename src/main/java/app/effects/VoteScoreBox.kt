/*
 * Draws a two-sided vote score bar: a yes bar anchored at the left and a no bar anchored at the
 * right, each as wide as its share of the votes and colored by the current VoteState. The public
 * showScoreBox hands its states straight to the private ScoreBox. ScoreBox measures the container
 * width, turns each side's animated and clamped ratio into a bar width, and recolors bars and text
 * through animated colors. The ratios stay at an even split until a side is chosen and the vote
 * total is positive. Clicks on either bar go directly to the caller's callbacks, and the private
 * helpers at the end only read or write the Compose states used above.
 */
package app.effects

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.device.AppHelper
import res.R.drawable as DrawableRes
import kotlin.math.roundToInt

/**
 * 投票计分
 */
/** The PK vote's score bar as the center vote view shows it. */
@Composable
fun showScoreBox(
    yesText: MutableState<String>,
    noText: MutableState<String>,
    yes: MutableState<Int>,
    no: MutableState<Int>,
    voteState: MutableState<VoteState>,
    onVoteYesClick: () -> Unit,
    onVoteNoClick: () -> Unit,
) = ScoreBox(yesText, noText, yes, no, voteState, onVoteYesClick, onVoteNoClick)

/**
 * Reading the caller's MutableState values during composition subscribes this composable to them,
 * so changing a label, a count or voteState recomposes the bar.
 */
@Composable
private fun ScoreBox(
    yesLabel: MutableState<String>,
    noLabel: MutableState<String>,
    yesVotes: MutableState<Int>,
    noVotes: MutableState<Int>,
    voteState: MutableState<VoteState>,
    onYesClick: () -> Unit,
    onNoClick: () -> Unit
) {
    // Needed to turn the measured pixel width and the pixel radius and notch sizes into dp and
    // back.
    val density = LocalDensity.current
    // Holds the container's measured width in pixels; it stays 0 until the first onSizeChanged
    // callback, and the bars are not drawn before then.
    val barWidth = remember { mutableIntStateOf(0) }
    // Raw yes and no shares of the vote, starting at an even 0.5/0.5 split; the percent labels
    // read these directly, without animation.
    val scaleYesBar = remember { mutableFloatStateOf(0.5f) }
    val scaleNoBar = remember { mutableFloatStateOf(0.5f) }

    // Animated copies of the raw ratios; the bar widths follow these, so a new count slides the
    // seam instead of jumping.
    val yesBarScale = animateFloatAsState(getYesRatio(scaleYesBar))
    val noBarScale = animateFloatAsState(getNoRatio(scaleNoBar))

    // Choosing no darkens the yes side to a dim tone, while choosing yes gives it a gradient
    // between two reds.
    val yesColorStart = animateColorAsState(when(voteState.value) {
        VoteState.UNSELECTED -> Color(0xFFFF002B)
        VoteState.SELECTED_YES -> Color(0xFFFF002B)
        VoteState.SELECTED_NO -> Color(0xFF3F0C0A)
    })

    val yesColorEnd = animateColorAsState(when(voteState.value) {
        VoteState.UNSELECTED -> Color(0xFFFF002B)
        VoteState.SELECTED_YES -> Color(0xFFD50000)
        VoteState.SELECTED_NO -> Color(0xFF3F0C0A)
    })

    val yesGradient = Brush.horizontalGradient(
        listOf(readYesStartColor(yesColorStart), readYesEndColor(yesColorEnd))
    )

    // Mirrors the yes colors: choosing yes darkens the no side, and choosing no gives it a blue
    // gradient.
    val noColorStart = animateColorAsState(when(voteState.value) {
        VoteState.UNSELECTED -> Color(0xFF1461F9)
        VoteState.SELECTED_YES -> Color(0xFF081A3E)
        VoteState.SELECTED_NO -> Color(0xFF0045CD)
    })

    val noColorEnd = animateColorAsState(when(voteState.value) {
        VoteState.UNSELECTED -> Color(0xFF1461F9)
        VoteState.SELECTED_YES -> Color(0xFF081A3E)
        VoteState.SELECTED_NO -> Color(0xFF1461F9)
    })

    val noGradient = Brush.horizontalGradient(
        listOf(readNoStartColor(noColorStart), readNoEndColor(noColorEnd))
    )

    // The chosen side's text is fully opaque, the other side's alpha drops to 0x66, and before a
    // vote both use 0xE6.
    val yesTextColor = animateColorAsState(when(voteState.value) {
        VoteState.UNSELECTED -> Color(0xE6FFFFFF)
        VoteState.SELECTED_YES -> Color(0xFFFFFFFF)
        VoteState.SELECTED_NO -> Color(0x66FFFFFF)
    })

    val noTextColor = animateColorAsState(when(voteState.value) {
        VoteState.UNSELECTED -> Color(0xE6FFFFFF)
        VoteState.SELECTED_YES -> Color(0x66FFFFFF)
        VoteState.SELECTED_NO -> Color(0xFFFFFFFF)
    })

    // Re-runs whenever the state or either count changes. The positive-total guard keeps 0/0 from
    // producing NaN, and while UNSELECTED the last ratios are left as they are. For example, 3 yes
    // and 1 no give 0.75 and 0.25.
    LaunchedEffect(voteState.value, yesVotes.value, noVotes.value) {
        if (voteState.value != VoteState.UNSELECTED && yesVotes.value + noVotes.value > 0) {
            setYesRatio(scaleYesBar, yesVotes.value.toFloat() / (yesVotes.value + noVotes.value))
            setNoRatio(scaleNoBar, noVotes.value.toFloat() / (yesVotes.value + noVotes.value))
        }
    }

    val buttonWidth = 16.dp
    val tangentWidth = 10.dp

    // The bounds are symmetric around 0.5, so the two clamped shares still add up to 1 and a
    // landslide keeps both bars visible. For example, a raw 0.9 yes share becomes 0.75 when
    // AppHelper.isEnabled() is true and 0.7 otherwise, and the no side gets 0.25 or 0.3.
    val barScaleValue = if (AppHelper.isEnabled()) {
        readAnimatedYes(yesBarScale).coerceIn(0.25f, 0.75f)
    } else {
        readAnimatedYes(yesBarScale).coerceIn(0.3f, 0.7f)
    }

    val barScaleNoValue = if (AppHelper.isEnabled()) {
        readAnimatedNo(noBarScale).coerceIn(0.25f, 0.75f)
    } else {
        readAnimatedNo(noBarScale).coerceIn(0.3f, 0.7f)
    }

    // The pixel width times the clamped share, converted to dp. On a 1000 px container with a 0.7
    // share, the yes bar gets 700 px of base width.
    val yesButtonWidth: Dp = with(density) { getBarWidth(barWidth).times(barScaleValue).toDp() }
    val noButtonWidth: Dp = with(density) { getBarWidth(barWidth).times(barScaleNoValue).toDp() }

    // Pixel values passed to the shapes as the outer corner radius and the notch height.
    val radius = with(density) { buttonWidth.toPx() }
    val tangentPct = with(density) { tangentWidth.toPx() }

    // The 43 dp box is taller than the 33 dp bars, so the divider image can stand above and below
    // them.
    Box(
        Modifier
            .fillMaxWidth()
            .height(43.dp)
            .onSizeChanged { size -> onBarSizeChanged(barWidth, size) },
        contentAlignment = Alignment.TopStart
    ) {
        // Skips the bars during the first pass, when the width is still 0 and every bar width
        // would be zero.
        if(getBarWidth(barWidth) > 0) {
            // The extra 5 dp lets the yes bar run past its nominal edge, so it overlaps the no
            // bar, which also gets 5 dp, and no gap shows at the seam.
            Row(
                Modifier
                    .align(alignment = Alignment.CenterStart)
                    .height(33.dp)
                    .width(yesButtonWidth + 5.dp)
                    .background(
                        yesGradient,
                        shape = NotchedCornerShape(
                            topLeft = radius, topRight = 0f, bottomRight = 0f, bottomLeft = radius, notchHeight = tangentPct
                        )
                    )
                    .clickable(
                        indication = null,
                        interactionSource = null
                    ) {
                        // With indication and interactionSource set to null there is no ripple;
                        // the click works in every vote state.
                        runYesAction(onYesClick)
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // After a vote, the label and the percent share one row aligned on their
                // baselines; before a vote, only the label shows.
                if (voteState.value != VoteState.UNSELECTED) {
                    Row(
                        modifier = Modifier.align(alignment = Alignment.CenterVertically),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f, fill = false) lets a long label shrink and end in an
                        // ellipsis, so the percent text keeps its room.
                        Text(
                            text = yesLabel.value,
                            modifier = Modifier
                                .padding(start = 8.dp).weight(1f, fill = false).alignByBaseline(),
                            color = readYesTextColor(yesTextColor),
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.Start,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                        // Uses the raw, unclamped ratio rounded to a whole percent, so the text
                        // can read 90% while the bar stays capped at 75% or 70%.
                        Text(
                            text = "${(getYesRatio(scaleYesBar) * 100).roundToInt()}%",
                            modifier = Modifier
                                .padding(end = 18.dp).alignByBaseline(),
                            color = readYesTextColor(yesTextColor),
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Clip,
                            maxLines = 1,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                    }
                } else {
                    // Before a vote, the label alone is centered vertically and clipped rather
                    // than ellipsized.
                    Text(
                        text = yesLabel.value,
                        modifier = Modifier
                            .padding(start = 8.dp).weight(1f, fill = false).align(alignment = Alignment.CenterVertically),
                        color = readYesTextColor(yesTextColor),
                        fontSize = 13.sp,
                        lineHeight = 17.sp,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                        textAlign = TextAlign.Center,
                        style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                }
            }

            // Mirrors the yes bar at the right edge; its shape takes the radius on the right
            // corners and zero on the left ones.
            Row(
                Modifier
                    .align(alignment = Alignment.CenterEnd)
                    .height(33.dp)
                    .width(noButtonWidth + 5.dp)
                    .background(
                        noGradient,
                        shape = TabbedCornerShape(
                            topLeft = 0f,
                            topRight = radius,
                            bottomRight = radius,
                            bottomLeft = 0f,
                            notchHeight = tangentPct
                        )
                    )
                    .clickable(
                        indication = null,
                        interactionSource = null
                    ) {
                        // Same click handling as the yes bar, with no ripple and no check of the
                        // vote state.
                        runNoAction(onNoClick)
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Mirrors the yes layout with the order reversed, so the percent sits next to the
                // seam and the label at the outer edge.
                if (voteState.value != VoteState.UNSELECTED) {
                    Row(
                        modifier = Modifier.align(alignment = Alignment.CenterVertically),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Read from the raw no ratio. For example, 1 yes and 3 no votes show 75%
                        // here.
                        Text(
                            text = "${(getNoRatio(scaleNoBar) * 100).roundToInt()}%",
                            modifier = Modifier
                                .padding(start = 18.dp).alignByBaseline(),
                            color = readNoTextColor(noTextColor),
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Clip,
                            maxLines = 1,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                        // The end-aligned label shrinks and ellipsizes first, so the percent at
                        // the seam stays whole.
                        Text(
                            text = noLabel.value,
                            modifier = Modifier
                                .padding(end = 8.dp).weight(1f, fill = false).alignByBaseline(),
                            color = readNoTextColor(noTextColor),
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.End,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                    }
                } else {
                    // The label shown on the no side before a vote is cast.
                    Text(
                        text = noLabel.value,
                        modifier = Modifier
                            .padding(end = 8.dp).weight(1f, fill = false).align(alignment = Alignment.CenterVertically),
                        color = readNoTextColor(noTextColor),
                        fontSize = 13.sp,
                        lineHeight = 17.sp,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                        textAlign = TextAlign.Center,
                        style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                }
            }
        }

        // Drawn after the bars, so the divider image sits on top of them.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The image is 26 dp wide and offset by the yes width minus 13 dp, so its center is on
            // the nominal seam; it moves as the animated yes width changes.
            Image(
                painterResource(DrawableRes.ic_danmaku_light),
                contentDescription = "",
                modifier = Modifier
                    .size(26.dp, 43.dp)
                    .align(alignment = Alignment.CenterStart)
                    .offset((yesButtonWidth - 13.dp))
            )
        }
    }
}

/** Helper functions for state access */
private fun getYesRatio(state: MutableFloatState) = state.floatValue
/**
 * Only the LaunchedEffect writes the ratios; the animated states and the percent labels follow
 * each write.
 */
private fun setYesRatio(state: MutableFloatState, v: Float) { state.floatValue = v }
private fun getNoRatio(state: MutableFloatState) = state.floatValue
private fun setNoRatio(state: MutableFloatState, v: Float) { state.floatValue = v }

/**
 * Reading a State value during composition subscribes the caller, so each animation frame
 * recomposes the parts that use these colors.
 */
private fun readYesStartColor(v: State<Color>) = v.value
private fun readYesEndColor(v: State<Color>) = v.value
private fun readNoStartColor(v: State<Color>) = v.value
private fun readNoEndColor(v: State<Color>) = v.value
private fun readYesTextColor(v: State<Color>) = v.value
private fun readNoTextColor(v: State<Color>) = v.value
/**
 * Returns the current animation frame value, before clamping.
 */
private fun readAnimatedYes(v: State<Float>) = v.value
private fun readAnimatedNo(v: State<Float>) = v.value

private fun getBarWidth(state: MutableIntState) = state.intValue
private fun setBarWidth(state: MutableIntState, v: Int) { state.intValue = v }

/**
 * Writing the new width recomposes ScoreBox; the first non-zero width is what lets the bars
 * appear.
 */
private fun onBarSizeChanged(state: MutableIntState, size: IntSize) {
    setBarWidth(state, size.width)
}

/**
 * Calls the callback at once without touching voteState, so any change of state after a click is
 * up to the caller.
 */
private fun runYesAction(action: () -> Unit) { action() }
private fun runNoAction(action: () -> Unit) { action() }
