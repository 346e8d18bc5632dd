/*
 * Draws a two-part vote bar whose halves grow with each side's share of the votes once a vote
 * state other than UNSELECTED is set. The public function passes its state holders and click
 * callbacks unchanged to the private composable, which reads those MutableState values directly,
 * so any change the caller makes recomposes the bar. The vote state picks target colors for each
 * half's background and text, and colors and widths animate toward their targets. The bar measures
 * its own pixel width before drawing the halves, and each half's click only runs the matching
 * callback, leaving any change to the vote state or counts to the caller.
 */
package app.effects

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.device.AppHelper
import kotlin.math.roundToInt

/**
 * Public entry point that forwards every argument, unchanged and in the same order, to the private
 * ScoreBox.
 */
@Composable
fun renderScoreBox(
    leftLabel: MutableState<String>,
    rightLabel: MutableState<String>,
    leftVotes: MutableState<Int>,
    rightVotes: MutableState<Int>,
    voteState: MutableState<VoteState>,
    leftClick: () -> Unit,
    rightClick: () -> Unit,
) {
    ScoreBox(
        leftLabel = leftLabel,
        rightLabel = rightLabel,
        leftVotes = leftVotes,
        rightVotes = rightVotes,
        voteState = voteState,
        leftClick = leftClick,
        rightClick = rightClick,
    )
}

@Composable
private fun ScoreBox(
    leftLabel: MutableState<String>,
    rightLabel: MutableState<String>,
    leftVotes: MutableState<Int>,
    rightVotes: MutableState<Int>,
    voteState: MutableState<VoteState>,
    leftClick: () -> Unit,
    rightClick: () -> Unit,
) {
    // Density converts the pixel widths reported by onSizeChanged into the dp values that
    // Modifier.width expects.
    val density = LocalDensity.current
    // Holds the outer row's width in pixels; it stays 0 until the first measurement, which keeps
    // the halves out of the first composition.
    var barWidth by remember { mutableIntStateOf(0) }
    // Both ratios start at 0.5, so the halves split evenly before any vote; only the effect below
    // changes them, so returning to UNSELECTED keeps the last split.
    var leftRatio by remember { mutableFloatStateOf(0.5f) }
    var rightRatio by remember { mutableFloatStateOf(0.5f) }
    // The animated ratios drive the bar widths, while the percentage texts read the raw ratios, so
    // the numbers change at once as the bars slide.
    val animatedLeftRatio by animateFloatAsState(leftRatio)
    val animatedRightRatio by animateFloatAsState(rightRatio)
    // The two bars swap the same pair of colors between SELECTED_YES and SELECTED_NO and share one
    // color while UNSELECTED; the right bar mirrors this.
    val leftBarColor by animateColorAsState(
        targetValue = when (voteState.value) {
            VoteState.UNSELECTED -> Color((0xFF2C2C2C))
            VoteState.SELECTED_YES -> Color((0xFF950002))
            VoteState.SELECTED_NO -> Color((0xFF212121))
        }
    )
    val rightBarColor by animateColorAsState(
        targetValue = when (voteState.value) {
            VoteState.UNSELECTED -> Color((0xFF2C2C2C))
            VoteState.SELECTED_YES -> Color((0xFF212121))
            VoteState.SELECTED_NO -> Color((0xFF950002))
        }
    )
    // The text colors follow the same pattern as the bar colors: one shared value while
    // UNSELECTED, swapped between the sides for the two selected states.
    val leftTextColor by animateColorAsState(
        targetValue = when (voteState.value) {
            VoteState.UNSELECTED -> Color((0xE6FFFFFF))
            VoteState.SELECTED_YES -> Color((0xFFFFFFFF))
            VoteState.SELECTED_NO -> Color((0x66FFFFFF))
        }
    )
    val rightTextColor by animateColorAsState(
        targetValue = when (voteState.value) {
            VoteState.UNSELECTED -> Color((0xE6FFFFFF))
            VoteState.SELECTED_YES -> Color((0x66FFFFFF))
            VoteState.SELECTED_NO -> Color((0xFFFFFFFF))
        }
    )
    // Keyed on the vote state and both counts, so any change to them sets new target ratios, and
    // animateFloatAsState then moves the widths toward them.
    LaunchedEffect(voteState.value, leftVotes.value, rightVotes.value) {
        // While UNSELECTED the ratios are left untouched, so the bar keeps its current split with
        // no percentages shown.
        if (voteState.value != VoteState.UNSELECTED && leftVotes.value + rightVotes.value != 0) {
            // Each side's share of the total, so the two ratios add up to 1. For example, 30 and
            // 10 votes give 0.75 and 0.25. A total of 0 keeps the last ratios.
            leftRatio = leftVotes.value.toFloat() / (leftVotes.value + rightVotes.value).toFloat()
            rightRatio = rightVotes.value.toFloat() / (leftVotes.value + rightVotes.value).toFloat()
        }
    }
    // The outer row fills the width at a fixed height and writes its measured width into barWidth;
    // that write triggers the recomposition that draws the halves.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(33.dp)
            .onSizeChanged { barWidth = it.width },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Skips the halves until a real width is known, since widths computed from 0 would all be
        // zero.
        if (barWidth > 0) {
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(
                        if (AppHelper.isEnabled()) {
                            // The width is the bar width times the clamped animated ratio, with
                            // wider limits when AppHelper.isEnabled() is true. For example, at
                            // 1000 px with 9 to 1 votes the target ratios 0.9 and 0.1 clamp to 0.7
                            // and 0.3, giving 700 px and 300 px, while the labels still read 90%
                            // and 10%.
                            with(density) { (barWidth * animatedLeftRatio.coerceIn(0.3f, 0.7f)).toDp() }
                        } else {
                            with(density) { (barWidth * animatedLeftRatio.coerceIn(0.4f, 0.6f)).toDp() }
                        }
                    )
                    .background(color = leftBarColor, shape = NotchedCornerShape())
                    .clickable { leftClick() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterVertically),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f, fill = false) measures the label after the unweighted percentage
                    // text, so it gets at most the space left over and ends in an ellipsis on its
                    // single line when it is too long.
                    Text(
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .weight(1f, fill = false)
                            .alignByBaseline(),
                        text = leftLabel.value,
                        color = leftTextColor,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Start,
                        lineHeight = 17.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                    // The percentage appears only once a vote is set, rounded from the raw ratio.
                    // Each side is rounded separately, so 1 and 7 votes give 0.125 and 0.875 and
                    // show 13% and 88%.
                    if (voteState.value != VoteState.UNSELECTED) {
                        Text(
                            modifier = Modifier
                                .padding(end = 14.dp)
                                .alignByBaseline(),
                            text = "${(leftRatio * 100).roundToInt()}%",
                            color = leftTextColor,
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            softWrap = false,
                            maxLines = 1,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                    }
                }
            }
            // Mirrors the left half with the right ratio and the same clamp limits, so at the
            // targets the two widths add up to the full bar width.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(
                        if (AppHelper.isEnabled()) {
                            with(density) { (barWidth * animatedRightRatio.coerceIn(0.3f, 0.7f)).toDp() }
                        } else {
                            with(density) { (barWidth * animatedRightRatio.coerceIn(0.4f, 0.6f)).toDp() }
                        }
                    )
                    .background(color = rightBarColor, shape = TabbedCornerShape())
                    .clickable { rightClick() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .align(alignment = Alignment.CenterVertically),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // On the right side the percentage comes before the label, reversing the order
                    // used on the left half.
                    if (voteState.value != VoteState.UNSELECTED) {
                        Text(
                            modifier = Modifier
                                .padding(start = 14.dp)
                                .alignByBaseline(),
                            text = "${(rightRatio * 100).roundToInt()}%",
                            color = rightTextColor,
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            softWrap = false,
                            maxLines = 1,
                            style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                    }
                    // The label uses the same leftover-space weighting and ellipsis as the left
                    // label, aligned to the end.
                    Text(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .weight(1f, fill = false)
                            .alignByBaseline(),
                        text = rightLabel.value,
                        color = rightTextColor,
                        fontSize = 13.sp,
                        textAlign = TextAlign.End,
                        lineHeight = 17.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = LocalTextStyle.current.copy(platformStyle = PlatformTextStyle(includeFontPadding = false))
                    )
                }
            }
        }
    }
}
