/*
 * Renders the home-screen ranking cards and sends taps on them to the rank list screen.
 * RankItemCardV2 picks a palette from the rank's type code through colorsForRankType and loads an
 * optional network background with Coil. It then stacks a light grey base, the network or local
 * fallback image, a darkening gradient, and a bottom-aligned title, description and button. Two
 * effects share the bgLoaded and bgFailed flags: one mirrors the painter's state, the other resets
 * them for each URL and marks failure when no URL exists or loading has not settled in 3 seconds.
 * A third effect reports exposure once per rank type and index, and both click targets call
 * openRankPage, which starts HotListActivity and then queues a click event on the card's coroutine
 * scope.
 */
package app.homescreen

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.HomePageRank
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import app.res.DrawableRes2
import app.res2.DrawableRes2 as IconDrawables
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Lays five sample ranks out two per row, the way a grid of these cards would look.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
private fun RankItemCardV2Preview() {
    val sampleRanks = listOf(
        HomePageRank(
            rankType = "热播榜",
            rankTypeCode = 1,
            description = "根据全网热度排序",
            icon = null
        ),
        HomePageRank(
            rankType = "飙升榜",
            rankTypeCode = 2,
            description = "根据全网新上榜数据",
            icon = null
        ),
        HomePageRank(
            rankType = "漫剧榜",
            rankTypeCode = 7,
            description = "根据剧评家专业评定",
            icon = null
        ),
        HomePageRank(
            rankType = "新剧榜",
            rankTypeCode = 3,
            description = "根据全网上新数据",
            icon = null
        ),
        HomePageRank(
            rankType = "新看榜",
            rankTypeCode = 5,
            description = "根据全网上新数据",
            icon = null
        )
    )
    // 示例预览环境容器
    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // chunked(2) turns five ranks into rows of 2, 2 and 1, and index counts across rows, so
        // the lone card in the third row (rowIndex 2, column 0) gets 0 + 2 * 2 = 4.
        sampleRanks.chunked(2).forEachIndexed { rowIndex, row: List<HomePageRank> ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEachIndexed { column, rank ->
                    RankItemCardV2(
                        rank = rank,
                        modifier = Modifier.weight(1f),
                        index = column + rowIndex * 2,
                        totalCount = column + rowIndex * 2
                    )
                }
                // 不足两项时用空白占位补齐
                if (row.size < 2) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The card body and its button both call onClick with index before opening the rank page; a null
 * onClick is skipped.
 */
@Composable
fun RankItemCardV2(
    rank: HomePageRank,
    modifier: Modifier,
    index: Int,
    totalCount: Int,
    onClick: ((Int) -> Unit)? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // openRankPage launches its click tracking on this scope, which is cancelled when the card
    // leaves composition, so a report not yet started is dropped then.
    val coroutineScope = rememberCoroutineScope()

    // Keyed on the code alone, so a different rank with the same code reuses the palette.
    val colors = remember(rank.rankTypeCode) { colorsForRankType(rank.rankTypeCode) }

    // Alpha 0x40 is 64 of 255, about 25% white, used for the button's glass background.
    val glassBg = Color(0x40FFFFFF)

    val bgUrl = remember(rank) { rank.background }
    // A URL that is null, blank or the literal text "null" counts as absent; then no request is
    // built and the fallback image is used.
    val showBg = remember(bgUrl) { !bgUrl.isNullOrBlank() && bgUrl != "null" }

    // Both flags are recreated whenever bgUrl changes, so a card reused for another rank never
    // keeps the previous image's outcome.
    val bgLoaded = remember(bgUrl) { mutableStateOf(false) }
    val bgFailed = remember(bgUrl) { mutableStateOf(false) }

    // RGB_565 stores 2 bytes per pixel instead of 4, so the 400 x 533 decode takes about 400 * 533
    // * 2 = 426,400 bytes.
    val request: ImageRequest? = remember(bgUrl) {
        if (showBg) {
            ImageRequest.Builder(context)
                .data(bgUrl)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .size(400, 533) // decode at a reduced size
                .build()
        } else null
    }
    // A null request gives the painter nothing to load; showBg keeps it from being drawn in that
    // case.
    val bgPainter = rememberAsyncImagePainter(model = request)

    // Track background image state
    LaunchedEffect(bgPainter.state) {
        // Only Success and Error change the flags; loading and empty states leave the decision to
        // the timeout effect below.
        when (bgPainter.state) {
            is AsyncImagePainter.State.Success -> {
                bgLoaded.value = true
            }
            is AsyncImagePainter.State.Error -> {
                bgFailed.value = true
            }
            else -> { /* Loading or Empty */ }
        }
    }

    // Fallback strategy: show default background if image fails to load within 3 seconds
    LaunchedEffect(bgUrl) {
        // Reset before waiting, because this effect restarts for every new URL and must not see
        // the old result.
        bgLoaded.value = false
        bgFailed.value = false

        if (!showBg) {
            // With no URL there is nothing to wait for, so the local fallback is shown at once.
            bgFailed.value = true
            return@LaunchedEffect
        }
        // Give image 3 seconds to load before falling back to default
        val timeout = withTimeoutOrNull(3000, PainterSettleWaiter(bgPainter))
        // withTimeoutOrNull yields null once 3000 ms pass without the wait finishing, but failure
        // is set only if the state effect has not already marked the image loaded.
        if (timeout == null && !bgLoaded.value) {
            // Once set, the fallback replaces the network image even if it later succeeds, because
            // the image layer checks bgFailed first; only a new bgUrl clears it.
            bgFailed.value = true
        }
    }

    // 曝光上报
    LaunchedEffect(rank, index) {
        // The key joins rank type and position, so one rank type shown at index 0 and later at
        // index 3 yields two keys and two reports.
        val key = "rank_exposed_v2_${rank.rankType}_$index"
        if (!exposedItems.contains(key)) {
            // The key is stored before tracking, so a recomposition or restart with the same key
            // sends nothing more while exposedItems holds it.
            exposedItems.add(key)
            OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "ranking_card_expose",
                mutableMapOf(
                    "page" to "homepage_interaction",
                    "card_id" to rank.rankType as Any?
                )
            )
        }
    }

    // For a card 183 dp wide the height is 183 * 512 / 366 = 256 dp, so the overlay below is clear
    // for the top 18 dp and solid from about 208 dp down.
    Box(
        modifier = modifier
            .aspectRatio(366f / 512f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(interactionSource = null, indication = null) {
                onClick?.invoke(index)
                // A null code falls back to 0; the last two arguments are totalCount + 1 and -1,
                // and openRankPage passes its last one to HotListActivity.
                openRankPage(context, coroutineScope, rank.rankTypeCode ?: 0, rank.rankType ?: "", (totalCount + 1), -1)
            },
        contentAlignment = Alignment.TopStart
    ) {

        // 先绘制一个兜底浅灰背景
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF2F2F2))
        )
        // 背景图像层：加载失败时显示本地兜底图，否则在背景地址不为空/非"null"时显示网络图
        if (bgFailed.value) {
            // Checked before showBg so a failed or timed-out load shows the local image rather
            // than an empty or half-loaded one.
            Image(
                painter = painterResource(DrawableRes2.ranking_card_bg_backup),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else if (showBg) {
            // Drawn over the grey base, which stays visible while the network image is still
            // loading.
            Image(
                painter = bgPainter,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // 覆盖层：顶部 0–7% 透明，7–81.25% 渐变至底色，81.25% 以下保持底色，便于文字可读
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colorStops = *arrayOf(
                            0f to Color.Transparent,
                            0.07f to Color.Transparent,
                            0.8125f to colors.gradientColor,
                            1f to colors.gradientColor
                        )
                    )
                )
        )

        // 内容整体置底：标题+描述+按钮
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 标题：两侧装饰图，字号由 18dp 换算，水平居中
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Image(
                    painter = painterResource(IconDrawables.ic_left_wing),
                    contentDescription = "",
                    modifier = Modifier
                        .size(18.dp)
                )
                // toSp divides by the font scale, so the title keeps an 18 dp size whatever the
                // system text size; at scale 1.3 it becomes about 13.8 sp.
                Text(
                    text = rank.rankType ?: "",
                    color = colors.titleColor,
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = FontWeight.Bold
                    ,
                    textAlign = TextAlign.Center
                )
                Image(
                    painter = painterResource(IconDrawables.ic_right_wing),
                    contentDescription = "",
                    modifier = Modifier
                        .size(18.dp)
                )
            }

            // 描述：上边距4dp、下边距13dp，字号由 12dp 换算，居中
            Text(
                text = rank.description ?: "",
                color = colors.descColor,
                fontSize = with(density) { 12.dp.toSp() },
                fontWeight = FontWeight.Normal
                ,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, bottom = 13.dp)
            )

            // 按钮：半透白背景，白色文字（字号由 13dp 换算），左右缩进10dp，高度34，底部缩进10
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, bottom = 10.dp)
                    .height(34.dp)
                    .background(
                        color = glassBg,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .clickable(interactionSource = null, indication = null) {
                        // Taps on the button reach this handler, which does exactly what the
                        // card's own click handler does.
                        onClick?.invoke(index)
                        openRankPage(context, coroutineScope, rank.rankTypeCode ?: 0, rank.rankType ?: "", (totalCount + 1), -1)
                    }
                ,
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "去看看",
                    color = Color.White,
                    fontSize = with(density) { 13.dp.toSp() },
                    fontWeight = FontWeight(450)
                    ,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                )
            }
        }
    }
}

/** A rank card's palette: the gradient's clear start, the gradient and card colours, title and description. */
data class RankCardColors(
    val clearColor: Color,
    val gradientColor: Color,
    val backgroundColor: Color,
    val titleColor: Color,
    val descColor: Color
)

/**
 * Codes 1, 2, 3, 5 and 7 each get their own dark tone; null and any other code use the else
 * palette. In every branch clearColor is gradientColor at alpha 0, backgroundColor equals
 * gradientColor, the title is opaque white and the description is white at alpha 0xCC, about 80%.
 */
fun colorsForRankType(rankTypeCode: Int?): RankCardColors = when (rankTypeCode) {
    1 -> RankCardColors(Color(0x00250A0A), Color(0xFF250A0A), Color(0xFF250A0A), Color(0xFFFFFFFF), Color(0xCCFFFFFF))
    2 -> RankCardColors(Color(0x001D0821), Color(0xFF1D0821), Color(0xFF1D0821), Color(0xFFFFFFFF), Color(0xCCFFFFFF))
    5 -> RankCardColors(Color(0x000B111D), Color(0xFF0B111D), Color(0xFF0B111D), Color(0xFFFFFFFF), Color(0xCCFFFFFF))
    3 -> RankCardColors(Color(0x00091B15), Color(0xFF091B15), Color(0xFF091B15), Color(0xFFFFFFFF), Color(0xCCFFFFFF))
    7 -> RankCardColors(Color(0x001D0C03), Color(0xFF1D0C03), Color(0xFF1D0C03), Color(0xFFFFFFFF), Color(0xCCFFFFFF))
    else -> RankCardColors(Color(0x000C1603), Color(0xFF0C1603), Color(0xFF0C1603), Color(0xFFFFFFFF), Color(0xCCFFFFFF))
}

/**
 * The activity start call runs first; the click report is only queued on coroutineScope and runs
 * afterwards.
 */
fun openRankPage(context: Context, coroutineScope: CoroutineScope, rankTypeCode: Int, rankType: String, index: Int, totalCount: Int) {
    HotListActivity.start(context, rankTypeCode, totalCount)
    coroutineScope.launch {
        // The page value is whatever lastPageInfo() holds under "page", and is null when
        // lastPageInfo() returns null.
        OneTrackAnalytics.track(
            "ranking_card_click",
            mutableMapOf(
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                "card_id" to rankType
            )
        )
    }
}
