/*
 * Renders one drama card in the filter list: a cropped poster with an optional bottom gradient,
 * corner badge and view count, then a one-line title and a one-line subtitle. The first ItemCard
 * looks up the row in FilterViewModel, picks an animated background and delegates to the second.
 * The second registers an ExposeTracker in a callback list shared through FilterCacheHolder while
 * its item is on screen. Clicks report through ClickTracker and open PlayDetailActivity, except
 * that actor taps in non-compact cards open ActorDetailActivity.
 */
package app.filter.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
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
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.actor.ActorDetailActivity
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import app.config.RemoteConfigManager
import app.home.item.ExposedVideoItem
import app.res.Color2
import app.res.DrawableRes2
import app.tagstyle.CornerBadge
import app.text.AdTextFormatter
import kotlinx.coroutines.launch

/**
 * View-model overload: the element at index in model.stateList must be an ExposedVideoItem, or the
 * cast throws. Rows below model.highlightsCount get a tinted background that animates when the
 * count changes. For example, with highlightsCount 3, indexes 0 to 2 are tinted and index 3 is
 * not. It always passes renderText = false and passes model.levelType as name.
 */
@SuppressLint("DefaultLocale")
@Composable
fun ItemCard(
    model: FilterViewModel,
    index: Int,
    compact: Boolean,
    lightText: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val highlighted = model.stateList[index] as ExposedVideoItem

    val containerColor = animateColorAsState(
        if (index < model.highlightsCount) colorResource(Color2.color_0x0F000000) else colorResource(Color2.color_0x00FFFFFF)
    )

    ItemCard(
        highlighted.item,
        index,
        compact,
        false,
        Modifier.background(containerColor.value),
        lightText,
        model.levelType,
        onClick
    )
}

/**
 * Item overload. extra, concatenation and viewModel default to the shared FilterCacheHolder
 * objects, and viewModel is only used as the monitor guarding concatenation. With renderText true,
 * the poster gradient and view count are hidden and the subtitle always comes from
 * AdTextFormatter.
 */
@Composable
fun ItemCard(
    item: ShortVideoVO,
    index: Int,
    compact: Boolean = false,
    renderText: Boolean = false,
    modifier: Modifier = Modifier,
    lightText: Boolean = false,
    name: String? = null,
    onClick: (() -> Unit)? = null,
    extra: MutableList<String> = FilterCacheHolder.reportedItems,
    concatenation: MutableList<suspend (List<Int>) -> Unit> = FilterCacheHolder.callbacks,
    viewModel: Any = FilterCacheHolder.lock
) {
    // Despite its name, scope holds the Density used for dp-to-sp conversions. Sizes built this
    // way do not grow with the user's font scale.
    val scope = LocalDensity.current
    val context = LocalContext.current
    // This coroutine scope is tied to the composition and is used only to run ClickTracker off the
    // click handler.
    val scop = rememberCoroutineScope()
    // Keyed on item, so a recycled card with a new item removes the old tracker and adds a new
    // one.
    DisposableEffect(item) {
        // The tracker is built from this composition's index, name and compact values and is not
        // rebuilt when only those change.
        val extension = ExposeTracker(index,extra,item,name,compact)
        // the callback list is shared, so it is only touched under the lock object
        synchronized(viewModel) {
            concatenation.add(extension)
        }
        onDispose {
            synchronized(viewModel) {
                concatenation.remove(extension)
            }
        }
    }
    // The episode-based subtitle is used only when viewMode is 1 or 3 and renderText is false.
    // Every other case falls through to AdTextFormatter.subtitleFor.
    val subtitle = if(!renderText && (RemoteConfigManager.instance.viewMode == 1 || RemoteConfigManager.instance.viewMode == 3)) {
        // A null or zero episodeCount skips the episode label.
        if ((item.episodeCount ?: 0) > 0) {
            val totalEpisode = "全${item.episodeCount}集"
            // Only the first tag is used, and a blank tag becomes null. For episodeCount 40 and
            // tags ["A", "B"], the text is the 40-episode label, then "·", then "A". With tags ["
            // "], it is the label alone.
            val tag = item.shortPlayTag?.firstOrNull()?.takeIf { it.isNotBlank() }
            listOfNotNull(totalEpisode, tag).joinToString("·")
        } else {
            AdTextFormatter.subtitleFor(item,true)
        }
    } else {
        AdTextFormatter.subtitleFor(item,true)
    }

    Column(
        modifier = modifier.clickable {
            // Read synchronously at click time, before the coroutine starts and before navigation
            // begins.
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            scop.launch {
                // ClickTracker is constructed and then invoked as a suspend function inside the
                // launched coroutine.
                ClickTracker(item, lastPageInfo, index, name, compact)()
            }

            // onClick runs before navigation, and its absence does not stop the detail screen from
            // opening.
            onClick?.invoke()
            // The position is passed 1-based, so index 0 becomes 1. Only this whole-card path
            // forwards traceId and traceKv.
            PlayDetailActivity.startPlayDetail(
                context,
                item.oneId,
                index + 1,
                traceId = item.traceId,
                traceKv = item.traceKv
            )
        },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The box keeps a fixed width-to-height ratio of 0.7125 and exposes maxWidth and maxHeight
        // to CornerBadge.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.7125f)
        ) {
            // RGB_565 uses two bytes per pixel instead of four, and the request decodes at 400 by
            // 533. The background colour shows until the poster loads or when it fails.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (RemoteConfigManager.instance.isHomeDarkMode) Color(0xFF262626) else Color.LightGray),
                contentScale = ContentScale.Crop
            )
            // The gradient sits under the view-count row, which appears only in this same
            // non-renderText mode. It keeps the white count readable on light posters.
            if(!renderText) {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(27.dp)
                        .align(Alignment.BottomStart)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    Color(0x9C000000)
                                )
                            ),
                            shape = RoundedCornerShape(
                                bottomStart = 8.dp,
                                bottomEnd = 8.dp
                            )
                        )
                )
            }

            // The badge receives the box's constraints so it can size itself within the poster.
            CornerBadge(
                modifier = Modifier.align(Alignment.TopStart),
                url = item.cornerBadgeUrl,
                text = item.upperLeftCornerLabel,
                fontSize = with(scope) { 12.dp.toSp() },
                maxWidth = maxWidth,
                maxHeight = maxHeight
            )
            // A null or zero viewCount hides the whole row.
            if(!renderText && (item.viewCount ?: 0) > 0) {
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(
                            horizontal = 8.dp,
                            vertical = 6.dp
                        )
                        .align(Alignment.BottomEnd),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = DrawableRes2.ic_play_mainpage),
                        contentDescription = "Play",
                        modifier = Modifier.size(12.dp),
                        tint = Color.White
                    )
                    Text(
                        text = FormatUtils.formatToWanNoUnit(item.viewCount ?: 0),
                        modifier = Modifier.padding(start = 2.dp),
                        color = Color.White,
                        fontSize = with(scope) { 11.dp.toSp() },
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // A null title renders as an empty line, so the card height stays the same.
        Text(
            text = item.title ?: "",
            modifier = Modifier.fillMaxWidth(),
            color = if(lightText) Color.White else Color.Black,
            fontSize = with(scope) { 14.dp.toSp() },
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Tag taps, actor taps and taps elsewhere on this line all call onClick first. None of
        // them forward the trace values that the card click sends.
        Text(
            text = AdTextFormatter.format(
                text = subtitle,
                tags = item.shortPlayTag,
                actors = item.actors,
                actorItems = item.actorItems,
                onTagClick = { tag ->
                    onClick?.invoke()
                    PlayDetailActivity.startPlayDetail(
                        context,
                        item.oneId,
                        index + 1
                    )
                },
                onActorClick = {
                    if(compact) {
                        // In compact cards, an actor tap opens the play detail instead of the
                        // actor page.
                        onClick?.invoke()
                        PlayDetailActivity.startPlayDetail(
                            context,
                            item.oneId,
                            index + 1
                        )
                    } else {
                        // A missing actorId is passed as 0.
                        ActorDetailActivity.start(context, it.actorId ?: 0L)
                    }
                }
            ),
            color = if(lightText) Color.White.copy(0.5f) else colorResource(Color2.color_0x66000000),
            modifier = Modifier.fillMaxWidth().clickable {
                // This clickable makes a tap on the subtitle's plain text open the play detail
                // without running the card's ClickTracker.
                onClick?.invoke()
                PlayDetailActivity.startPlayDetail(
                    context,
                    item.oneId,
                    index + 1
                )
            },
            fontSize = with(scope) { 12.dp.toSp() },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
