/*
 * Draws a vertical pill-shaped progress panel with one gift node per egg, from the last egg at the
 * top down to egg 0, each node followed by a track segment that fills from elapsed time, and a
 * countdown at the bottom. BrimeLinPanel supplies the frame, border, background and click
 * handling, then hands the same scale to BrimeLinContent, which lays out the nodes, segments and
 * countdown text. The pulsing next egg is chosen by the separate nextEggIndex parameter, not by
 * state.nextEggIndex. Every dimension is multiplied by the size scale, so the whole panel resizes
 * together.
 */
package brimelin

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import app.common.res.ColorRes
import res.R.drawable as DrawableRes2
import app.res2.Dimens
import res.R.color as EggColorRes

import coil.compose.AsyncImage

import com.torrerex.storyline.base_data.main.entity.BrimeLinConfig
import com.torrerex.storyline.base_data.main.entity.BrimeLinNode

@Composable
internal fun BrimeLinPanel(
    config: BrimeLinConfig,
    state: BrimeLinState,
    nextEggIndex: Int?,
    contentDescription: String,
    sizeScale: Float = 1f,
    onClick: () -> Unit
) {
    // Percent-based corners turn any height into a capsule; the same shape is used for clipping
    // and border so the border follows the rounded outline.
    val shape = RoundedCornerShape(50)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .semantics { this.contentDescription = contentDescription }
            .clip(shape)
            .border(0.34.dp * sizeScale, colorResource(ColorRes.white_10_transparent), shape)
            .background(colorResource(EggColorRes.progress_egg_background))
            .then(
                if (state.reachedEggIndices.isEmpty()) {
                    // While no egg has been reached the panel gets no clickable modifier, so it
                    // neither reacts to taps nor shows a ripple.
                    Modifier
                } else {
                    Modifier.clickable(onClick = onClick)
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        BrimeLinContent(
            config = config,
            state = state,
            nextEggIndex = nextEggIndex,
            scale = sizeScale
        )
    }
}

@Composable
private fun BrimeLinContent(
    config: BrimeLinConfig,
    state: BrimeLinState,
    nextEggIndex: Int?,
    scale: Float
) {
    // Node size is scaled here once and reused for every node so all gifts stay equal.
    val giftSize = dimensionResource(Dimens.progress_egg_gift_size) * scale
    val density = LocalDensity.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = dimensionResource(Dimens.progress_egg_content_padding_vertical) * scale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Iterating indices in reverse puts the last egg at the top and egg 0 at the bottom, just
        // above the countdown; each node is drawn above its own segment.
        config.eggNodes.indices.reversed().forEach { index ->
            BrimeLinNodeImage(
                isLast = index == config.eggNodes.lastIndex,
                iconUrl = config.highestRewardIcon,
                reached = index in state.reachedEggIndices,
                isNext = nextEggIndex == index,
                modifier = Modifier.size(giftSize)
            )
            // getOrNull means a node whose index has no bound simply gets no segment below it,
            // rather than failing when segmentBounds is shorter than eggNodes.
            state.segmentBounds.getOrNull(index)?.let { bound ->
                ProgressTrackSegment(
                    elapsedInDramaMs = state.elapsedInDramaMs,
                    startMs = bound.startMs,
                    endMs = bound.endMs,
                    scale = scale,
                    reached = index in state.reachedEggIndices
                )
            }
        }
        Box(
            modifier = Modifier.height(dimensionResource(Dimens.progress_egg_countdown_height) * scale),
            contentAlignment = Alignment.Center
        ) {
            val time = formatTime(state.remainingToNextEggMs ?: 0L)
            // A null remaining time renders as 00:00; the text size comes from a dp dimension
            // converted to sp through the current density, so it follows scale too.
            Text(
                text = time,
                color = colorResource(EggColorRes.progress_egg_text),
                fontSize = with(density) { (dimensionResource(Dimens.progress_egg_text_size) * scale).toSp() },
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun BrimeLinNodeImage(
    isLast: Boolean,
    iconUrl: String?,
    reached: Boolean,
    isNext: Boolean,
    modifier: Modifier = Modifier
) {
    // Keying on isNext creates a fresh Animatable at 1f whenever the flag changes, so a pulse cut
    // off midway cannot leave a node stuck enlarged.
    val pulseScale = remember(isNext) { Animatable(1f) }
    LaunchedEffect(isNext) {
        // Only the next node pulses: one grow to 1.28x and back, 420 ms in total, run each time
        // isNext turns true, including the first composition.
        if (!isNext) return@LaunchedEffect
        pulseScale.animateTo(1.28f, animationSpec = tween(210))
        pulseScale.animateTo(1f, animationSpec = tween(210))
    }
    // The last node always shows the highest reward icon cropped into a filled circle, whether or
    // not it is reached; other nodes swap between reached and pending drawables.
    if (isLast) {
        Box(
            modifier = modifier
                .scale(pulseScale.value)
                .clip(CircleShape)
                .background(colorResource(EggColorRes.progress_egg_progress)),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = iconUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
    } else {
        Image(
            painter = painterResource(
                id = if (reached) {
                    DrawableRes2.progress_eggs_reached
                } else {
                    DrawableRes2.progress_eggs_pending
                }
            ),
            contentDescription = null,
            modifier = modifier.scale(pulseScale.value)
        )
    }
}

@Composable
private fun ProgressTrackSegment(
    elapsedInDramaMs: Long,
    startMs: Long,
    endMs: Long,
    scale: Float,
    reached: Boolean
) {
    // Clamping to at least 1 ms avoids dividing by zero when a segment's end is not after its
    // start.
    val duration = (endMs - startMs).coerceAtLeast(1L)
    // Example: start 60000, end 120000, elapsed 90000 gives 30000 / 60000 = 0.5; elapsed before
    // start clamps to 0, past end to 1, and a reached egg is always full.
    val progress = if (reached) 1f else ((elapsedInDramaMs - startMs).toFloat() / duration).coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .width(dimensionResource(Dimens.progress_egg_track_width) * scale)
            .padding(vertical = 5.dp * scale)
            .height(dimensionResource(Dimens.progress_egg_node_spacing) * scale)
            .clip(RoundedCornerShape(50))
            .background(colorResource(EggColorRes.progress_egg_background)),
        contentAlignment = Alignment.TopStart
    ) {
        // The fill is anchored to the bottom and sized as a fraction of the track height, so
        // progress grows upward, inset 1 dp from the track edge.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(1.dp * scale)
                .fillMaxHeight(progress)
                .clip(RoundedCornerShape(50))
                .background(colorResource(EggColorRes.progress_egg_progress))
        )
    }
}

// Formats as mm:ss, rounding partial seconds up.
private fun formatTime(durationMs: Long): String {
    // Negative input clamps to 0; 1 ms gives 00:01, 30001 ms gives 00:31, and minutes are not
    // wrapped, so 3600000 ms shows 60:00.
    val totalSeconds = ((durationMs.coerceAtLeast(0L) + 999L) / 1000L).toInt()
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%02d:%02d".format(minutes, seconds)
}

@Preview(showBackground = true, widthDp = 40, heightDp = 270, backgroundColor = 0xFFFFFFFF, name = "进度彩蛋")
@Composable
private fun BrimeLinPanelPreview() {
    // With 90 s elapsed and egg 0 reached, segment 0 draws full, segment 1 half, segment 2 empty,
    // and the countdown reads 00:30; nextEggIndex is null, so no node pulses.
    BrimeLinPanel(
        config = BrimeLinConfig(
            "进度彩蛋",
            0L,
            Long.MAX_VALUE,
            0,
            180,
            listOf(
                BrimeLinNode(60, "礼盒一", ""),
                BrimeLinNode(120, "礼盒二", ""),
                BrimeLinNode(180, "最高奖励", "")
            )
        ),
        state = BrimeLinState(
            visible = true,
            enabled = true,
            elapsedInDramaMs = 90_000L,
            endTimeMs = 180_000L,
            reachedEggIndices = setOf(0),
            nextEggIndex = 1,
            remainingToNextEggMs = 30_000L,
            segmentBounds = listOf(
                ProgressSegment(0L, 60_000L),
                ProgressSegment(60_000L, 120_000L),
                ProgressSegment(120_000L, 180_000L)
            )
        ),
        nextEggIndex = null,
        contentDescription = "进度彩蛋",
        onClick = {}
    )
}
