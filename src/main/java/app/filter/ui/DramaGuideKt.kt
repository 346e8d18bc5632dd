/*
 * Shows a resume-watching card for one short drama, with the poster on the left, the title and
 * last-watched progress in the middle, and a play pill and close icon on the right. After the card
 * has been composed for 300 ms, it reports one exposure event. Each tap path captures the current
 * page info, launches its own tracking call in a coroutine, and then runs the caller's callback
 * right away. The poster is drawn last and sits on top of the card, overhanging it.
 */
package app.filter.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onPlayClick can fire from the card body, the play pill or the poster, while onCloseClick fires
 * only from the close icon; the card never hides itself.
 */
@Composable
fun DramaGuide(
    item: ShortVideoVO,
    onPlayClick: () -> Unit,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Because this flag is remembered, the exposure event is sent at most once each time the card
    // enters composition. If the card leaves composition within 300 ms, the effect is cancelled
    // and nothing is sent.
    var popupShown by remember { mutableStateOf(false) }
    // This flag selects the card background, the text colour and the close-icon tint together.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    LaunchedEffect(Unit) {
        delay(300L)
        if (!popupShown) {
            popupShown = true
            // A missing page map yields a null "page" entry rather than skipping the event.
            val pageInfo = OneTrackAnalytics.lastPageInfo()
            val expoParams = mutableMapOf<String, Any?>(
                "popup_type" to "continue_watch_library",
                "page" to pageInfo?.get("page"),
            )
            OneTrackAnalytics.track("function_popup_expose", expoParams)
        }
    }
    // The 92dp height fits the card's 18dp top offset plus its 64dp height (82dp) and also the
    // 70dp poster drawn from the top.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(92.dp)
            .padding(horizontal = 10.dp), contentAlignment = Alignment.TopStart
    ) {
        // With a null indication, taps show no ripple. A tap anywhere on the card that is not
        // handled by a child counts as an area click.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 18.dp)
                .height(64.dp)
                .shadow( 10.dp,RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .background( if (isDarkMode)colorResource( Color2.color_0xFF1A1A1A) else Color.White)
                .clickable(interactionSource = null, indication = null) {
                    // Page info is read at tap time, before the coroutine starts, so the event
                    // records the page as it was when tapped.
                    val pageInfo = OneTrackAnalytics.lastPageInfo()
                    scope.launch {
                        TrackPopupAreaClick(pageInfo)
                    }
                    // Navigation does not wait for the tracking call to finish.
                    onPlayClick()
                }
            , contentAlignment = Alignment.TopStart) {
            val txtColor = if (isDarkMode) Color.White else Color.Black
            // The 72dp start inset clears the poster (12dp offset plus 50dp width), and the 150dp
            // end inset reserves room for the pill and the close icon.
            Text(
                item.title ?: "",
                modifier = Modifier
                    .padding(start = 72.dp, top = 12.dp, end = 150.dp)
                    .fillMaxWidth(),
                color = txtColor,
                fontSize = with(density) { 15.dp.toSp() },
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Missing counts print as 0; for example, episode 5 with a null episodeCount shows
            // "5/0".
            Text(
                "上次看到 ${item.recommendEpisodeNumber ?: 0}/${item.episodeCount ?: 0} 集",
                modifier = Modifier
                    .padding(start = 72.dp, top = 36.dp, end = 150.dp)
                    .fillMaxWidth(),
                color = Color(0xFF999999),
                fontSize = with(density) { 12.dp.toSp() },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A dedicated interaction source lets the pill read its pressed state and darken its
            // tint from alpha 0x14 (about 8%) to 0x21 (about 13%).
            val interactionSource = remember { MutableInteractionSource() }
            val isDown = interactionSource.collectIsPressedAsState()
            // The pill's own clickable consumes the tap, so only the continue-watch event is
            // tracked and the card's area-click handler does not also run.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 40.dp)
                    .height(35.dp)
                    .clip(RoundedCornerShape(50.dp))
                    .background(if (isDown.value) Color(0x21FF002D) else Color(0x14FF002D))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            val pageInfo = OneTrackAnalytics.lastPageInfo()
                            scope.launch {
                                TrackContinueWatchClick(pageInfo)
                            }
                            onPlayClick()
                        })
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_play_drama),
                    contentDescription = "Play",
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFFFF002D)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = "继续播放",
                    color = Color(0xFFFF002D),
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
            }
            // The close target spans 11dp to 29dp from the card's right edge, which leaves an 11dp
            // gap before the pill, whose end inset is 40dp.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 11.dp)
                    .size(18.dp)
                    .clickable {
                        val pageInfo = OneTrackAnalytics.lastPageInfo()
                        scope.launch {
                            TrackPopupCloseClick(pageInfo)
                        }
                        onCloseClick()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_close_drama),
                    contentDescription = "Close",
                    modifier = Modifier.size(18.dp),
                    tint = colorResource(if (isDarkMode) Color2.color_0xFFF7F7F7 else Color2.color_0x4D000000)
                )
            }
        }
        // The 70dp poster starts 18dp above the card, so it overhangs the top edge. Tapping it
        // calls onPlayClick directly, with no tracking event.
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .size(50.dp, 70.dp)
                .border(1.dp, Color.White, RoundedCornerShape(6.dp))
                .clip(RoundedCornerShape(6.dp))
                .clickable(
                    interactionSource = null,
                    indication = null,
                    onClick = onPlayClick
                ), contentAlignment = Alignment.TopStart
        ) {
            // Decoding at 100×140 pixels keeps the 50×70 aspect ratio, and Crop fills the frame
            // without letterboxing.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(item.vertPoster)
                    .size(100, 140)
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(70.dp),
                contentScale = ContentScale.Crop
            )
        }
    }
}
