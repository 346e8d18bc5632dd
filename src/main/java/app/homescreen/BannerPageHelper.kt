/*
 * Draws the home screen's looping banner carousel in Compose and handles what its clicks,
 * exposures and video playback report and open. BannerViewPager builds a pager whose page count is
 * effectively endless when there is more than one banner. Each page maps back to a banner by
 * modulo and shows either a flat poster or a layered parallax poster driven by the rotation-vector
 * sensor, plus an optional video from VideoPlayerView. BannerInfo overlays the current banner's
 * score strip, or a row that switches to the recommendation after a delay. Video pages register
 * progress providers in a map shared with the click handlers, which read them when they stop play
 * tracking. Auto-advance runs on a 4 second timer for banners without video and on video
 * completion, and stops once the user touches the pager.
 */
package app.homescreen

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.Surface
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.toColorInt
import androidx.lifecycle.viewModelScope
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.foreground.AppForegroundState
import app.res.DrawableRes2
import app.res.Id
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import com.torrerex.storyline.biz_mainpage.topics.TopicsActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory
import config.UiConfig
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

object BannerPageHelper {
    /**
     * A font family built from the single condensed font resource.
     */
    val condensedFontFamily = FontFamily(
        Font(Id.misans_condensed_expanded),
    )

    /**
     * An Android ARGB int used by bannerPagerPage as the flat poster's background when the banner
     * has no bgColor of its own.
     */
    val DarkBackgroundColor = android.graphics.Color.parseColor("#FF242020")

    // 按index登记待播进度的提供者
    fun registerProvider(providers: MutableMap<Int, () -> Int>, index: Int, provider: () -> Int) {
        // Each index keeps only the latest provider, so when a page's video player is recreated it
        // replaces the earlier entry; onBannerClickStopPlay, onVideoFinished and BannerInfo's
        // click read these entries to get the play percent.
        providers[index] = provider
    }

    // 上报 Banner 播放数据
    fun reportBannerPlay(banner: BannerVO, index: Int, isPlaying: Boolean): Unit {
        // Only the start of playback is reported here, with the card type from bannerCardType; a
        // false value is ignored, because stops are sent by VideoPlayerView and the click handlers
        // through HomeTrackPlay.stopPlay.
        if (isPlaying) {
            HomeTrackPlay.startPlay(
                banner.traceId,
                index,
                banner.playLength,
                bannerCardType(banner),
                banner.toTrackParams()
            )
        }
    }

    /**
     * Draws the overlay at the bottom of the pager for the banner at index. For type null or 1 it
     * shows either the dark score strip (dark mode or square screen) or a row of TripleImages plus
     * the rotating BannerScroll. Dragging on the images turns the shared pager and tapping them
     * opens the banner. TopNav is drawn over everything.
     */
    @Composable
    private fun BannerInfo(
        modifier: Modifier,
        banners: List<BannerVO>,
        index: Int,
        state: PagerState,
        shouldStartAnimation: Boolean,
        model: CommunityContentViewModel,
        nodeProviders: Map<Int, () -> Int>,
    ) {
        val density = LocalDensity.current
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val item = banners[index]
        val remoteConfig = RemoteConfigManager

        val enableScoreDark = remoteConfig.isHomeDarkMode
        // The overlay height follows the remote card height, with 80 dp added in dark mode or on
        // square screens and 134 dp otherwise; for example, tabCardHeight 100 gives 180 dp or 234
        // dp.
        val newHeight = if (enableScoreDark || AppHelper.isSquareScreen()) {remoteConfig.tabCardHeight + 80} else {remoteConfig.tabCardHeight + 134}
        var bgModifier = modifier.height(newHeight.dp)
            .fillMaxWidth()
        // The dark-red fade-in gradient is only drawn behind carousel-type banners (bannerType
        // null or 1) when dark mode is off; other banner types and dark mode get a transparent
        // background.
        if (!enableScoreDark && (item.bannerType == null || item.bannerType == 1)) {
            bgModifier = bgModifier.background(
                brush = Brush.verticalGradient(listOf(Color(0x001A0703), Color(0xFF1A0703)))
            )
        }

        Box(
            modifier = bgModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Banners of type 2, 3 or 4 draw nothing here except the dark-mode strip and TopNav,
            // so all of their interaction goes through the pager page itself.
            if (item.bannerType == null || item.bannerType == 1) {
                if (enableScoreDark || AppHelper.isSquareScreen()) {
                    BannerScoreDark(item, density, model, index, context)
                }
                else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 17.dp, top = 8.dp)
                            .height(108.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        TripleImages(
                            modifier = Modifier
                                .width(66.dp)
                                .height(108.dp)
                                .pointerInput(state, item, index) {
                                    // Movement has to exceed the platform touch slop before it
                                    // counts as a swipe, so small finger jitter during a tap still
                                    // counts as a click.
                                    val touchSlop = viewConfiguration.touchSlop
                                    // 横向拖动超过触摸阈值时翻页，未拖动的单击按点击处理
                                    while (true) {
                                        // Both outcomes are reset for every gesture, so a swipe
                                        // never leaves a stale click behind for the next tap.
                                        var pageOffset: Int? = null
                                        var clicked = false
                                        awaitPointerEventScope {
                                            val down = awaitFirstDown()
                                            var totalDrag = 0f
                                            while (true) {
                                                // If the tracked pointer no longer appears in an
                                                // event, for example when the gesture is cancelled,
                                                // the loop ends with neither a page turn nor a
                                                // click.
                                                val drag = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                                                totalDrag += drag.positionChange().x
                                                // Direction is fixed once, the first time the
                                                // running drag crosses the slop. With a slop of 8
                                                // px, a drag of +20 px (finger moving right) gives
                                                // -1, the previous page; later movement in the other
                                                // direction does not change it.
                                                if (pageOffset == null && abs(totalDrag) > touchSlop) {
                                                    pageOffset = if (totalDrag > 0) -1 else 1
                                                }
                                                // Lifting the finger ends the gesture; it only
                                                // counts as a click when no swipe direction was ever
                                                // chosen.
                                                if (!drag.pressed) {
                                                    if (pageOffset == null) clicked = true
                                                    break
                                                }
                                            }
                                        }
                                        if (pageOffset != null) {
                                            // The target is clamped into the pager's range. With
                                            // several banners the page count is Int.MAX_VALUE, so
                                            // in practice only page 0 is clamped: swiping right
                                            // there targets -1, which becomes 0.
                                            val targetPage = (state.currentPage + pageOffset!!).coerceIn(0, state.pageCount - 1)
                                            scope.launch { state.animateScrollToPage(targetPage) }
                                        } else if (clicked) {
                                            // The progress provider registered by this banner's
                                            // video page gives the play percent sent with the stop
                                            // event; without a registered provider 0 is sent.
                                            val nodeIndex = nodeProviders.get(index)?.invoke() ?: 0
                                            HomeTrackPlay.stopPlay(nodeIndex, "click")
                                            onBannerClick(context, scope, item, index, false)
                                        }
                                    }
                                },
                            banners,
                            index
                        )
                        // Passed the Row's scope so that BannerScroll can take the remaining width
                        // with weight(1f) and align itself to the row's bottom.
                        BannerScroll(this, item, context, density, model, index, shouldStartAnimation)
                    }
                }
            }
            // In dark mode a 5 dp black strip is laid along the bottom, lifted by a padding equal
            // to the remote tabColumnCount value in dp.
            if (enableScoreDark) {
                Spacer(
                    Modifier
                        .padding(bottom = remoteConfig.tabColumnCount.dp)
                        .fillMaxWidth()
                        .height(5.dp)
                        .align(Alignment.BottomStart)
                        .background(Color.Black)
                )
            }
            // Declared last in the Box, so TopNav is drawn above the gradient, the images and the
            // score strip.
            TopNav(model.refreshCount, enableScoreDark)
        }
    }

    // Composables that draw the banner's score strip and the score item for critics.
    // Members used here but declared elsewhere in the object:
    //   shortPlayRankItem(context: Context, vo: BannerVO, density: Density)
    //   attractUpItem(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int, density: Density)
    //   weiguanScoreItem(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int, density: Density)
    //   onFeaturedTitleClick(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int)
    //   onCriticsScoreClick(context: Context, model: CommunityContentViewModel, vo: BannerVO, index: Int)

    @Composable
    private fun BannerScoreDark(
        vo: BannerVO,
        density: Density,
        model: CommunityContentViewModel,
        index: Int,
        context: Context
    ) {
        // An 80 dp column with its content pushed to the bottom: the optional featured-title image
        // sits above a centered row of up to three score items.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The featured-title image only appears when titleTrackFlag is 1; tapping it goes
            // through openBannerDetailByClick, which tracks the click and opens the drama detail.
            if (vo.titleTrackFlag == 1) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(DrawableRes2.ic_banner_featured_title)
                        .build(),
                    contentDescription = "主打剧",
                    modifier = Modifier
                        .width(108.dp)
                        .height(13.dp)
                        .clickable { openBannerDetailByClick(context, model, vo, index) },
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
            Row(
                modifier = Modifier
                    .padding(bottom = 14.dp)
                    .fillMaxWidth()
                    .height(45.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Items are added in a fixed order: critics score, then either the rank item or
                // the attract item (rank wins when both exist), then the weiguan score. The row
                // therefore holds between zero and three items.
                val items = buildList<@Composable () -> Unit> {
                    if (vo.criticsScore != null) add { criticsScoreItem(context, model, vo, index, density) }
                    if (vo.shortPlayRankInfo != null) {
                        add { BannerRankItem(context, vo, density) }
                    } else if (!vo.homeCoverAttractUp.isNullOrEmpty()) {
                        add { BannerAttractItem(context, model, vo, index, density) }
                    }
                    if (vo.weiguanScore != null) add { bannerScoreDarkWeiguanColumn(context, model, vo, index, density) }
                }
                items.forEachIndexed { i, item ->
                    item()
                    // Spacers go only between items: three items get two 10 dp gaps, and a single
                    // item gets none.
                    if (i < items.lastIndex) Spacer(modifier = Modifier.width(10.dp))
                }
            }
        }
    }

    /**
     * A 98 dp column showing the critics score over its label. Tapping it calls playBannerVideo,
     * which only tracks the event and opens the drama detail. Callers add it only when
     * criticsScore is not null, so the text never reads "null" on that path.
     */
    @Composable
    private fun criticsScoreItem(
        context: Context,
        model: CommunityContentViewModel,
        vo: BannerVO,
        index: Int,
        density: Density
    ) {
        Column(
            modifier = Modifier
                .width(98.dp)
                .clickable { playBannerVideo(context, model, vo, index) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = vo.criticsScore.toString(),
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(fontSize = with(density) { 23.dp.toSp() }, fontWeight = FontWeight(450))
            )
            Text(
                text = "剧评家评分",
                color = Color.White.copy(alpha = 0.6f),
                style = TextStyle(fontSize = with(density) { 11.dp.toSp() }, fontWeight = FontWeight(450))
            )
        }
    }

    /** 榜单信息：左装饰 + 排名与榜单类型 + 右装饰，整体可点击 */
    @Composable
    private fun BannerRankItem(
        context: Context,
        vo: BannerVO,
        density: Density
    ) {
        // A 98 dp rank badge between two decorative icons; tapping anywhere on it opens the hot
        // list at this banner's rank through openHotList.
        Row(
            modifier = Modifier
                .width(98.dp)
                .clickable { openHotList(context, vo) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_left),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A missing rank shows as No.1 and a missing rank type falls back to the fixed
                // label, so the badge never shows empty text.
                val rank = vo.shortPlayRankInfo?.currentRank ?: 1
                Text(
                    text = "No.$rank",
                    color = Color.White.copy(alpha = 0.8f),
                    style = TextStyle(
                        fontSize = with(density) { 23.dp.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
                val rankType = vo.shortPlayRankInfo?.rankType ?: "热播榜"
                Text(
                    text = rankType,
                    color = Color.White.copy(alpha = 0.6f),
                    style = TextStyle(
                        fontSize = with(density) { 11.dp.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
            }
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_right),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
        }
    }

    /** 引流信息：左装饰 + 内容 + 右装饰，整体可点击 */
    @Composable
    private fun BannerAttractItem(
        context: Context,
        model: CommunityContentViewModel,
        vo: BannerVO,
        position: Int,
        density: Density
    ) {
        // The attract badge uses the same decorations as the rank badge. Its tap goes through
        // onBannerSwiped, which, like the other detail wrappers, tracks the event and opens the
        // drama detail.
        Row(
            modifier = Modifier
                .width(98.dp)
                .clickable { onBannerSwiped(context, model, vo, position) },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_left),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val headline = vo.homeCoverAttractUp ?: ""
                // 含汉字时使用稍小的字号
                val hasChinese = headline.any { it.code in 0x4E00..0x9FA5 }
                val fontSize = if (hasChinese) 23.dp else 24.dp
                Text(
                    text = headline,
                    color = Color.White.copy(alpha = 0.8f),
                    style = TextStyle(
                        fontSize = with(density) { fontSize.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
                val subline = vo.homeCoverAttractDown ?: ""
                Text(
                    text = subline,
                    color = Color.White.copy(alpha = 0.6f),
                    style = TextStyle(
                        fontSize = with(density) { 11.dp.toSp() },
                        fontWeight = FontWeight(450)
                    )
                )
            }
            Icon(
                painter = painterResource(id = DrawableRes2.ic_rank_decor_right),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(19.dp, 36.dp)
            )
        }
    }

    /**
     * 轮播状态
     */
    private const val IntroState = 0
    /**
     * BannerScrollContent shows the score row for IntroState, the recommendation for
     * RecommendState (only when one exists) and a 47 dp blank for PlayStatusState.
     */
    private const val RecommendState = 1
    private const val PlayStatusState = 2

    /**
     * Picks the transition between scroll states. A change to the same state is instant; otherwise
     * the new content slides in from above (offset -height) while the old slides out downward. The
     * API 33 requirement is checked by the caller in BannerScroll, which falls back to no
     * animation.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun bannerPageTransform(descriptor: AnimatedContentTransitionScope<Int>
                                   ): ContentTransform {
        // Don't need to scroll if page is the same
        if (descriptor.initialState == descriptor.targetState) {
            return EnterTransition.None togetherWith   //不执行动画
                    ExitTransition.None
        }
        return (slideInVertically {
            -it
        }).togetherWith(
            slideOutVertically { it }) //移出去的方向向下页 正
    }

    // 大众评分列
    @Composable
    private fun bannerScoreDarkWeiguanColumn(
        context: Context,
        viewModel: CommunityContentViewModel,
        vo: BannerVO,
        index: Int,
        density: Density) {
        // The weiguan column in the dark strip. Its click has no ripple and no interaction source,
        // and it opens the drama detail through openBannerDetailByClick.
        Column(
            modifier = Modifier
                .width(98.dp)
                .clickable(interactionSource = null, indication = null) {
                    openBannerDetailByClick(context, viewModel, vo, index)
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The value is read from a state holder, so a later score update recomposes this text;
            // a score of 0 is shown as "--" rather than a number.
            val score = if (vo.weiguanScoreState.intValue == 0)
                "--" else "${vo.weiguanScoreState.intValue}"
            // 评分
            Text(
                text = score,
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) {
                        23.dp.toSp()
                    },
                    fontWeight = FontWeight(450)
                )
            )
            Text(
                text = "大众评分",
                color = Color.White.copy(alpha = 0.6f),
                style = TextStyle(
                    fontSize = with(density) {
                        11.dp.toSp()
                    },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

    // 按当前页显示推荐语、占位或评分行
    @Composable
    private  fun AnimatedContentScope.BannerScrollContent(
        isShowRecommend: Boolean,
        vo: BannerVO,
        context: Context,
        viewModel: CommunityContentViewModel,
        index: Int,
        density: Density,
        targetPage: Int) {
        // A recommendation is only drawn when the banner has one; otherwise the recommend state
        // falls through to the score row. That keeps the row from going blank when the state and
        // the data disagree.
        if (targetPage == RecommendState && isShowRecommend) {
            RecommendTitle(vo ,modifier = Modifier
                .clickable(interactionSource = null, indication = null) {
                    openBannerDetailByClick(context, viewModel, vo, index)
                }
            )
        } else if (targetPage == PlayStatusState) {
            //播放状态
            Spacer(modifier =  Modifier.fillMaxWidth().height(47.dp))
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(47.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val spacerLambda: @Composable RowScope.() -> Unit = {
                    Spacer(modifier = Modifier.width(23.dp))
                }
                // 创建组件列表
                val components = buildList<@Composable RowScope.() -> Unit> {
                    if (vo.shortPlayRankInfo != null) {
                        add { BannerScrollRankColumn(context, vo, density) }
                    } else if (false == vo.homeCoverAttractUp.isNullOrEmpty()) {
                        add { BannerScrollCaptionColumn(vo, density) }
                    }
                    if (vo.criticsScore != null) {
                        add {
                            BannerScrollCriticsColumn(context, viewModel, vo, index, density)
                        }
                    }
                    if (vo.weiguanScore != null) {
                        add {
                            bannerScrollItemContent(
                                context,
                                viewModel,
                                vo,
                                index,
                                density
                            )
                        }
                    }
                }
                // 显示组件并在需要时添加间隔
                components.forEachIndexed { idx, component ->
                    component()
                    // 如果不是最后一个组件，添加间隔
                    if (idx < components.lastIndex) {
                        // The spacer lambda has a RowScope receiver, so it is invoked with the
                        // enclosing Row as its scope.
                        spacerLambda(this@Row)
                    }
                }
            }
        }
    }

    /**
     * Holds which scroll state the banner row shows and animates between states. When the banner
     * has a recommendation and rotation is allowed, it waits for the view model to finish loading,
     * shows the intro for 5 seconds and then switches to the recommendation, restarting whenever
     * the banner index or the rotation permission changes.
     */
    @Composable
    private fun BannerScroll(
        layoutScope: RowScope,
        vo: BannerVO,
        context: Context,
        density: Density,
        viewModel: CommunityContentViewModel,
        index: Int,
        isShowRecommend: Boolean) {
        // 状态管理
        var pageState by remember { mutableStateOf(IntroState) }
        // A null or empty recommendation means the row never leaves the intro state, and no timer
        // is started for it.
        val isEmptyRecommend = vo.recommendation.isNullOrEmpty()
        val isShowRecommendVM = !isEmptyRecommend

        // 统一处理轮播逻辑
        if (!isEmptyRecommend) {
            // Rotation needs both the caller's flag and a visible fragment. If either turns false,
            // the effect restarts and puts the row back on the intro at once.
            val shouldRotate = isShowRecommend && viewModel.isFragmentVisible()
            LaunchedEffect(index, shouldRotate) {
                if (!shouldRotate) {
                    pageState = IntroState
                    return@LaunchedEffect
                }
                // 等 viewModel 加载完成
                snapshotFlow { viewModel.isRequestLoading() }
                    .first { !it }
                pageState = IntroState

                // Once loading is done the intro is shown again, and after 5 seconds the row
                // switches to the recommendation and stays there. A new banner index restarts the
                // effect: intro again, then the recommendation 5 seconds later.
                if (isShowRecommendVM) {
                    delay(5_000)
                    pageState = RecommendState
                }
            }
        } else {
            // Without a recommendation the state is kept on the intro on every composition.
            pageState = IntroState
        }
        val targetPage = pageState

        with(layoutScope) {
            // The animated content takes all the width left in the row beside TripleImages and
            // sits on the row's bottom edge. Below API 33 the states switch without animation.
            AnimatedContent(
                targetState = targetPage,
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.Bottom),
                transitionSpec = {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bannerPageTransform(descriptor = this)
                    } else {
                        EnterTransition.None togetherWith ExitTransition.None
                    }
                },
                label = "BannerScrollSwitch"
            ) { pageState ->
                BannerScrollContent(
                    isShowRecommend = isShowRecommendVM,
                    vo = vo, context = context, viewModel = viewModel, index = index,
                    density = density, targetPage = pageState
                )
            }
        }
    }

    // BannerPageHelper members that draw the rank, caption and critics-score columns
    // of a banner's scroll row. Members used here but declared elsewhere:
    //   fun openHotRankList(context: Context, vo: BannerVO)
    //   fun playBannerVideo(context: Context, model: CommunityContentViewModel, vo: BannerVO, i1: Int)

    @Composable
    private fun RowScope.BannerScrollRankColumn(
        context: Context,
        vo: BannerVO,
        density: Density
    ) {
        // Every column in the scroll row takes weight(1f), so two or three items split the width
        // equally after the 23 dp gaps. Tapping the rank column opens the hot list at the banner's
        // rank.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                openHotRankList(context, vo)
            },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "No." + (vo.shortPlayRankInfo?.currentRank ?: 1),
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { 24.dp.toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = vo.shortPlayRankInfo?.rankType ?: "",
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

    @Composable
    private fun RowScope.BannerScrollCaptionColumn(
        vo: BannerVO,
        density: Density
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            //判断字符串中是否存在中文字符
            val hanziAttractUp = vo.homeCoverAttractUp?:""
            // Text containing ideographs is drawn at 20 dp with 2 dp of top padding; other text is
            // drawn at 24 dp with no padding, so both sit roughly level with the neighbouring
            // scores.
            val isContainHan = hanziAttractUp.hasChineseCharacter()
            Text(
                text = hanziAttractUp,
                modifier = Modifier.padding(top = if (isContainHan) 2.dp else 0.dp),
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { (if (isContainHan) 20.dp else 24.dp).toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = vo.homeCoverAttractDown ?: "",
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

    @Composable
    private fun RowScope.BannerScrollCriticsColumn(
        context: Context,
        model: CommunityContentViewModel,
        vo: BannerVO,
        i: Int,
        density: Density
    ) {
        // The critics column in the scroll row; its tap goes through playBannerVideo, which tracks
        // the event and opens the drama detail.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                playBannerVideo(context, model, vo, i)
            },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = vo.criticsScore.toString(),
                modifier = Modifier,
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { 24.dp.toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = "剧评家评分",
                color = Color.White.copy(alpha = 0.8f),
                style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450)
                )
            )
        }
    }

    /**
     * 横向滚动中的每个 item
     */
    @Composable
    private fun RowScope.bannerScrollItemContent(
        context: Context,
        communityViewModel: CommunityContentViewModel,
        banner: BannerVO,
        index: Int,
        density: Density,
    ) {
        // The weiguan column in the scroll row prints the raw integer, so a score of 0 shows as
        // "0" here, whereas the dark strip shows "--". Its tap goes through
        // playBannerVideoFromList.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable {
                    playBannerVideoFromList(context, communityViewModel, banner, index)
                },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = banner.weiguanScoreState.intValue.toString(),
                color = Color.White,
                style = TextStyle(
                    fontSize = with(density) { 24.dp.toSp() },
                    fontWeight = FontWeight.SemiBold
                )
            )
            Text(
                text = "大众评分", color = Color.White.copy(0.8f), style = TextStyle(
                    fontSize = with(density) { 11.dp.toSp() },
                    fontWeight = FontWeight(450),
                )
            )
        }
    }

    /*
     * Members of BannerPageHelper declared elsewhere that this code uses:
     *
     * fun floorMod(page: Int, size: Int): Int
     * fun onBannerClick(context: Context, scope: CoroutineScope, vo: BannerVO, index: Int, flag: Boolean): Unit
     * fun getBooleanState(state: MutableState<Boolean>): Boolean
     * fun onBannerClickStopPlay(providers: Map<Int, () -> Any?>, index: Int, context: Context, scope: CoroutineScope, vo: BannerVO): Unit
     * fun reportBannerPlay(vo: BannerVO, index: Int, playing: Boolean): Unit
     * fun registerProvider(providers: Map<Int, () -> Any?>, index: Int, provider: () -> Any?): Unit
     * fun translateLayerLeft(offsetX: Float, scope: GraphicsLayerScope): Unit
     * fun translateLayerFar(offsetX: Float, scope: GraphicsLayerScope): Unit
     */

    @Composable
    private fun PagerScope.bannerPagerPage(
        size: Int,
        banners: List<BannerVO>,
        pagerState: PagerState,
        active: Boolean,
        pagerHeight: Float,
        providers: MutableMap<Int, () -> Int>,
        context: Context,
        scope: CoroutineScope,
        visibleState: MutableState<Boolean>,
        offsetX: Float,
        viewModel: CommunityContentViewModel,
        autoNextScope: CoroutineScope,
        page: Int
    ) {
        // The pager page number is folded back into the banner list: with 3 banners, page 7 maps
        // to banner 1.
        val actualIndex = floorModOrSelf(page, size)
        val bannerName = banners[actualIndex]
        // A page's video may only play when this page is the settled one, its visible flag is set
        // and the caller marked the carousel active.
        val shouldPlay = page == pagerState.settledPage &&
            getBooleanState(visibleState) && active
        // On square screens the page is fixed at 396 dp high with a 1:1 ratio; elsewhere it is the
        // pager height plus 16 dp at full width.
        val pagerModifier = Modifier
            .height(
                when {
                    AppHelper.isSquareScreen() -> 396.dp
                    else -> (pagerHeight + 16f).dp
                }
            )
            .then(
                if (AppHelper.isSquareScreen()) {
                    Modifier.aspectRatio(1f)
                } else {
                    Modifier.fillMaxWidth()
                }
            )
            .clickable {
                // Tapping a page first sends a stop event with the current play percent from the
                // provider map, then runs onBannerClick for the banner.
                onBannerClickStopPlay(providers, actualIndex, context, scope, bannerName)
            }

        Box(modifier = pagerModifier, contentAlignment = Alignment.TopStart) {
            // Layered posters need both back and front images; low-end devices use the flat poster
            if (AppHelper.isLowEndDevice() ||
                bannerName.vertBackPoster.isNullOrEmpty() ||
                bannerName.vertFrontPoster.isNullOrEmpty()
            ) {
                // The flat poster is decoded as RGB_565, two bytes per pixel and no alpha.
                // parseColor throws on a malformed bgColor string. The background color is
                // composited over 40 percent black, which only changes the result when the parsed
                // color is itself translucent.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(bannerName.vertPoster)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build(),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color(
                                (bannerName.bgColor?.let { android.graphics.Color.parseColor(it) }
                                    ?: DarkBackgroundColor)
                            )
                                .compositeOver(Color.Black.copy(alpha = 0.4f))
                        )
                )
            } else {
                // In the layered poster the back layer stays still while the middle and front
                // layers shift with the tilt. Those two are decoded as ARGB_8888 so their
                // transparent areas show the layers beneath.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(bannerName.vertBackPoster)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build(),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // The middle layer is optional; without it only the back and front layers are
                // drawn.
                if (!bannerName.vertMidPoster.isNullOrEmpty()) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(bannerName.vertMidPoster)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build(),
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer { translateLayerLeft(offsetX, this) }
                    )
                }
                // The front layer moves further than the middle layer (60 against 35 pixels per
                // unit of offset), which gives the depth effect.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(bannerName.vertFrontPoster)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .build(),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer { translateLayerFar(offsetX, this) }
                )
                // The effect restarts on every change of the tilt offset and calls
                // BannerAutoNextReset with the page and the new offset.
                LaunchedEffect(offsetX) {
                    BannerAutoNextReset(pagerState, page, offsetX, viewModel)
                }
            }
            // A banner with a video URL gets a player over its poster. Missing dimensions default
            // to 1080 by 1124, which VideoPlayerView uses only to crop the video to the page.
            if (!bannerName.videoUrl.isNullOrEmpty()) {
                VideoPlayerView(
                    viewModel = viewModel,
                    videoUrl = bannerName.videoUrl!!,
                    width = bannerName.width ?: 1080,
                    height = bannerName.height ?: 1124,
                    modifier = Modifier.fillMaxSize(),
                    visible = shouldPlay,
                    loop = bannerName.isLoopPlayback && !RemoteConfigManager.introPlayed,
                    onPlayingChanged = { exposure ->
                        reportBannerPlay(
                            bannerName,
                            actualIndex,
                            exposure
                        )
                    },
                    onProgress = { id ->
                        registerProvider(providers, actualIndex, id)
                    },
                    onVideoComplete = {
                        onVideoFinished(
                            bannerName,
                            providers,
                            actualIndex,
                            context,
                            scope,
                            viewModel,
                            size,
                            autoNextScope,
                            pagerState
                        )
                    }
                )
            }
        }
    }

    /**
     * Runs when a banner video finishes without loop mode. Banners flagged for auto navigation,
     * when AppForegroundState.foreground is false, send a stop event with reason "other" and open
     * the banner as an auto-play entry. Otherwise, once the intro has played, outside loop mode,
     * while the user has not touched the pager and with more than one banner, the pager moves on.
     */
    fun onVideoFinished(
        bannerName: BannerVO,
        providers: MutableMap<Int, () -> Int>,
        actualIndex: Int,
        context: Context,
        scope: CoroutineScope,
        viewModel: CommunityContentViewModel,
        size: Int,
        autoNextScope: CoroutineScope,
        pagerState: PagerState
    ) {
        if (bannerName.isAutoNavigation == 1 && !AppForegroundState.foreground) {
            val provider = providers[actualIndex]
            // The provider returns an Int, and the value is cast through Number before toInt; with
            // no provider registered, 0 is sent.
            HomeTrackPlay.stopPlay(if (provider != null) (provider.invoke() as Number).toInt() else 0, "other")
            // Passing true skips the click analytics event and marks a play-detail launch with the
            // auto-play entry scene.
            onBannerClick(context, scope, bannerName, actualIndex, true)
        } else if (RemoteConfigManager.introPlayed && !viewModel.isBannerLoopMode() &&
            viewModel.isBannerAutoNextByNotTouch && size > 1
        ) {
            // The page turn runs in the composition-bound scope passed in as autoNextScope, so it
            // is cancelled when the carousel leaves composition.
            autoNextScope.launch {
                AdvanceToNextPage(pagerState)
            }
        }
    }

    /**
     * Gives playback progress as a whole percent from 0 to 100. A duration of 30000 with position
     * 7500 gives 25; an unknown or zero duration gives 0 instead of dividing by zero.
     */
    fun Player.getPlayProgressPercent(): Int {
        val total = duration
        if (total <= 0) return 0
        val percent = (currentPosition.toFloat() * 100f / total.toFloat()).toInt()
        return percent.coerceIn(0, 100)
    }

    /**
     * Hands the progress reader to the caller as soon as the effect starts, and releases the
     * player when the effect is disposed, so the player's lifetime matches the composable's.
     */
    fun DisposableEffectScope.registerPlayerListener(
        onPlayerReady: (() -> Int) -> Unit,
        progressProvider: () -> Int,
        player: Player
    ): DisposableEffectResult {
        onPlayerReady.invoke(progressProvider)
        return onDispose { player.release() }
    }

    /**
     * Wraps a texture-based render view in a FrameLayout that clips to its outline. The render
     * view fills the frame (-1 is MATCH_PARENT), is centered, and waits for its surface with a
     * PlayerSurfaceBinder built from this player, the URL and the loop flag.
     */
    fun Player.createVideoPlayerView(
        videoUrl: String,
        isLoop: Boolean,
        context: Context
    ): FrameLayout {
        val renderType = Player.RenderType.TEXTURE
        return FrameLayout(context).apply {
            this.clipToOutline = true
            addView(
                LifeCycleRenderFactory.optRender(context, renderType).apply {
                    waitSurface(PlayerSurfaceBinder(this@createVideoPlayerView, videoUrl, isLoop))
                }.asView(),
                FrameLayout.LayoutParams(-1, -1).apply {
                    gravity = Gravity.CENTER
                }
            )
        }
    }

    /**
     * A row of 4 dp rounded dots spaced 6 dp apart. The dot at selectedIndex is opaque white and
     * the rest are 40 percent white; a count of 0 draws an empty row.
     */
    @Composable
    private fun DotIndicator(
        count: Int,
        selectedIndex: Int,
        modifier: Modifier = Modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier
        ) {
            repeat(count) { index ->
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .background(
                            if (index == selectedIndex) Color.White else Color.White.copy(alpha = 0.4f),
                            RoundedCornerShape(2.dp)
                        )
                )
            }
        }
    }

    /**
     * 页码指示器
     */
    @Composable
    private fun PageIndicator(
        count: Int,
        current: Int,
        modifier: Modifier = Modifier
    ) {
        // The bar is always 46 dp wide, and its segments share that width by weight after the 3 dp
        // gaps. With 4 banners each segment is (46 - 3 × 3) / 4 = 9.25 dp.
        Row(
            modifier = modifier.width(46.dp).height(12.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            repeat(count) { index ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(2.dp)
                        .background(
                            color = if (index == current) Color.White else Color.White.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(999.dp)
                        )
                )
            }
        }
    }

    /**
     * 调整子 View 的尺寸，匹配媒体比例，超出容器的部分被裁剪
     * 使用 ceil 向上取整
     * @param mediaWidth 视频宽度
     * @param mediaHeight 视频高度
     * @param frameLayout FrameLayout 容器
     */
    fun fitChildAspectRatio(
        mediaWidth: Int,
        mediaHeight: Int,
        frameLayout: android.widget.FrameLayout
    ) {
        // Sizes the first child so that the media covers the container, centered, with the
        // overflow cropped by the parent's clipping; the function returns when there is no child.
        val child = frameLayout.getChildAt(0) ?: return

        // 获取容器尺寸
        val viewW = frameLayout.width
        val viewH = frameLayout.height

        // Before the first layout the container measures 0, and the media size may also be
        // unknown; both cases are skipped, which is why the caller posts this call until after
        // layout.
        if (viewW <= 0 || viewH <= 0 || mediaWidth <= 0 || mediaHeight <= 0) return

        val mediaRatio = mediaWidth.toFloat() / mediaHeight.toFloat()
        val viewRatio = viewW.toFloat() / viewH.toFloat()

        // 计算目标尺寸，使用 ceil 向上取整
        val targetWidth: Int
        val targetHeight: Int

        // Container 1080 by 1200 and media 1080 by 1124 give a media ratio of about 0.961 against
        // 0.9, so the height is set to 1200 and the width to ceil(1200 × 0.961) = 1154.
        if (mediaRatio > viewRatio) {
            // 媒体更宽，高度匹配容器，宽度超出（裁剪）
            targetHeight = viewH
            targetWidth = kotlin.math.ceil(viewH * mediaRatio).toInt()
        } else {
            // 媒体更高，宽度匹配容器，高度超出（裁剪）
            targetWidth = viewW
            targetHeight = kotlin.math.ceil(viewW / mediaRatio).toInt()
        }

        // 获取或创建 LayoutParams
        val layoutParams = child.layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(0, 0)

        // 只在尺寸实际改变时才更新
        if (layoutParams.width != targetWidth || layoutParams.height != targetHeight) {
            layoutParams.width = targetWidth
            layoutParams.height = targetHeight
            layoutParams.gravity = android.view.Gravity.CENTER
            child.layoutParams = layoutParams
        }
    }

    /**
     * 推荐标题（顶部）
     */
    @Composable
    private fun RecommendTitle(
        item: BannerVO,
        modifier: Modifier = Modifier
    ) {
        // Shows a 31 dp line with the hot score or the view count, then the recommendation on one
        // ellipsized line. The caller's modifier, which carries the click, is applied only to the
        // recommendation text.
        val density = LocalDensity.current

        Column(
            modifier = Modifier
                .padding(start = 8.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(31.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A positive hot score takes priority; the view count is shown only when there is
                // no positive hot score; with neither, the line stays empty but keeps its height.
                if (item.hotScore != null && item.hotScore!! > 0) {
                    Icon(
                        painter = painterResource(id = DrawableRes2.hot_icon),
                        contentDescription = "",
                        tint = Color.Unspecified
                    )
                    Text(
                        text = FormatUtils.formatToWanNoUnit(item.hotScore ?: 0) + "热度",
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                } else if (item.viewCount != null && item.viewCount!! > 0) {
                    Icon(
                        painter = painterResource(id = DrawableRes2.ic_drama_detail_play),
                        contentDescription = "",
                        tint = Color.Unspecified
                    )
                    Text(
                        text = FormatUtils.formatToWanNoUnit(item.viewCount ?: 0) + "播放量",
                        modifier = Modifier.padding(start = 4.dp),
                        color = Color.White,
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                }
            }

            Text(
                text = item.recommendation ?: "",
                modifier = modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

    }

    /**
     * 轮播图 Banner 的视频播放器容器
     *
     * @param viewModel 页面 ViewModel，用于判断页面是否可见及是否为循环模式
     * @param videoUrl 视频地址
     * @param width 预期宽度（用于计算宽高比）
     * @param height 预期高度
     * @param visible 当前 item 的视频是否可见
     * @param loop 是否单视频循环播放
     * @param onPlayingChanged 播放状态变化回调
     * @param onProgress 提供读取播放进度的函数
     * @param onVideoComplete 播放完成且非循环模式时回调
     */
    @Composable
    fun VideoPlayerView(
        viewModel: CommunityContentViewModel,
        videoUrl: String,
        width: Int,
        height: Int,
        modifier: Modifier = Modifier,
        visible: Boolean,
        loop: Boolean,
        onPlayingChanged: (Boolean) -> Unit = {},
        onProgress: ((() -> Int) -> Unit) = {},
        onVideoComplete: () -> Unit
    ) {
        // The video plays only while the hosting fragment is visible and the caller passes
        // visible; both are read on each composition.
        val shouldPlay = viewModel.isFragmentVisible() && visible

        // The player is created once per composition of this call, with its own cache and HTTP
        // client. Built-in looping and play-when-ready are off, so playback is controlled only by
        // the effects below and by the completion listener.
        val player = remember {
            Player.Builder(Utils.getApp())
                .setCacheType(Player.CacheType.INSTANCE.createType(Media3Cache()))
                .setMediaPlayerFactory(Media3ExoPlayerFactory(OkHttpClient()))
                .setAttachMode(DefaultAttachMode())
                .setLoopWhenComplete(false)
                .setPlayWhenReady(false)
                .build()
                .also { p ->
                    p.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: IMediaPlayer) {
                            // In banner loop mode a finished video is rewound and played again,
                            // and onVideoComplete is not called; otherwise the caller decides what
                            // happens next.
                            if (viewModel.isBannerLoopMode()) {
                                p.seekTo(0)
                                p.play()
                            } else {
                                onVideoComplete()
                            }
                        }
                    })
                }
        }

        // The loop flag is applied again whenever it changes, for example when introPlayed flips,
        // without rebuilding the player.
        LaunchedEffect(loop) { player.setLoop(loop) }

        val getProgress = { player.getPlayProgressPercent() }

        // Runs on every change of shouldPlay. Pausing because the fragment is hidden rewinds the
        // video and sends a stop event with no reason. Pausing while the fragment stays visible
        // means a swipe away, so the event carries "swipe" and the position is kept.
        LaunchedEffect(shouldPlay) {
            if (shouldPlay) {
                player.play()
            } else {
                player.pause()
                if (!viewModel.isFragmentVisible()){
                    player.seekTo(0)
                    HomeTrackPlay.stopPlay(getProgress())
                } else {
                    HomeTrackPlay.stopPlay(getProgress(), "swipe")
                }
            }
            // Reported after play or pause. reportBannerPlay acts only on true, so each start of
            // playback sends one start event.
            onPlayingChanged(shouldPlay)
        }
        // Keyed on Unit, so the progress reader is registered once and the player is released only
        // when the composable leaves.
        DisposableEffect(Unit) {
            registerPlayerListener(onProgress, getProgress, player)
        }
        // update 仅在 width/height 变化时重新执行，post 保证布局完成后再适配子 View 比例
        AndroidView(
            factory = { ctx ->
                player.createVideoPlayerView(videoUrl, loop, ctx).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // If the page is already meant to play when its view is created, playback
                    // starts here without waiting for the shouldPlay effect.
                    if (shouldPlay) player.play()
                }
            },
            modifier = modifier,
            update = { container ->
                container.post { fitChildAspectRatio(width, height, container) }
            }
        )
    }

    /**
     * 取模结果始终与除数同号；除数为 0 时原样返回，避免除零
     */
    fun floorModOrSelf(value: Int, divisor: Int): Int {
        // Kotlin's mod takes the sign of the divisor, so -1 with divisor 3 gives 2, which keeps
        // pager pages mapped onto valid banner indexes. A divisor of 0 returns the value
        // unchanged.
        if (divisor == 0) {
            return value
        }
        return value.mod(divisor)
    }

    /**
     * Banner 的卡片样式名，用于埋点
     */
    fun bannerCardType(vo: BannerVO): String {
        // The layered "visual_card" name applies whenever visual cards are enabled and both
        // layered posters exist, whatever the banner type. Otherwise type 3 and type 2 have their
        // own names, and every other type, null included, is the carousel.
        if (!AppHelper.isVisualCardDisabled()
            && !vo.vertBackPoster.isNullOrEmpty()
            && !vo.vertFrontPoster.isNullOrEmpty()
        ) {
            return "visual_card"
        }
        return when {
            vo.bannerType == 3 -> "banner_operate"
            vo.bannerType == 2 -> "banner_operate_topic"
            else -> "banner_carousel"
        }
    }

    // ==================== 埋点上报 ====================

    /**
     * 带上上一页信息与 Banner 埋点参数，进入 Banner 对应的详情
     */
    fun trackBannerEvent(context: Context, scope: CoroutineScope, vo: BannerVO, position: Int, fillRating: Boolean) {
        // Builds the event parameters from the last page's "page" entry plus the banner's own
        // tracking params, which can overwrite "page". parseColor throws on a malformed color
        // string. The parsed colors go to trackRatingAndOpenDrama as its source and showComment
        // arguments.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = vo.toTrackParams()
        val params = mutableMapOf<String, Any?>("page" to pageInfo?.get("page"))
        params.putAll(trackParams)
        val oneId = vo.oneId
        val bgColor = vo.vertPosterBgColor?.let { android.graphics.Color.parseColor(it) }
        val btnColor = vo.vertPosterBtnColor
        trackRatingAndOpenDrama(
            context,
            scope,
            oneId,
            bgColor,
            btnColor?.let { android.graphics.Color.parseColor(it) },
            fillRating,
            params
        )
    }

    /**
     * 打开热榜页，定位到 Banner 对应的榜单与名次
     */
    fun openHotList(context: Context, vo: BannerVO) {
        // The rank is 1-based, while the hot list takes a 0-based position: rank 3 opens at
        // position 2, and a missing rank opens at 0.
        val rankType = vo.shortPlayRankInfo?.rankTypeCode ?: 0
        val currentRank = vo.shortPlayRankInfo?.currentRank ?: 1
        HotListActivity.start(context, rankType, currentRank - 1)
    }

    /**
     * Like the three wrappers below, this runs trackBannerEvent in the view model's scope with
     * fillRating false, so the tracking coroutine lives as long as the view model rather than the
     * composition.
     */
    fun trackBannerShowWithInfo(context: Context, viewModel: CommunityContentViewModel, data: BannerVO, position: Int) {
        val viewModelScope = viewModel.viewModelScope
        trackBannerEvent(context, viewModelScope, data, position, false)
    }

    fun openBannerDetailByClick(context: Context, viewModel: CommunityContentViewModel, item: BannerVO, position: Int) {
        trackBannerEvent(context, viewModel.viewModelScope, item, position, false)
    }

    fun exposeBannerItem(context: Context, viewModel: CommunityContentViewModel, data: BannerVO, position: Int) {
        trackBannerEvent(context, viewModel.viewModelScope, data, position, false)
    }

    fun onBannerSwiped(context: Context, viewModel: CommunityContentViewModel, data: BannerVO, position: Int) {
        trackBannerEvent(context, viewModel.viewModelScope, data, position, false)
    }

    /**
     * 在 DisposableEffect 中注册旋转矢量传感器，把设备倾斜换算为偏移写入 [tiltState]
     * 未启用时把偏移置 0；无传感器时不注册；销毁时注销监听
     */
    private fun DisposableEffectScope.registerTiltSensor(
        enabled: Boolean,
        context: Context,
        tiltState: MutableState<Float>,
        invert: Boolean,
        maxOffset: Int
    ): DisposableEffectResult {
        // When disabled, the offset is reset to 0 so the layers return to rest, and there is
        // nothing to unregister.
        if (!enabled) {
            tiltState.value = 0f
            return onDispose { }
        }
        // A missing sensor service or rotation-vector sensor leaves the offset at its current
        // value and registers nothing.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val rotationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

        if (sensorManager != null && rotationSensor != null) {
            // The arrays are allocated once per registration and reused on every sensor event, so
            // no garbage is made at the sensor rate.
            val rotationMatrix = FloatArray(9)
            val rotationMatrix2 = FloatArray(9)
            val orientationAngles = FloatArray(3)

            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    // Remapping X to X and Y to Z measures orientation as if the phone were held
                    // upright facing the user; index 2 of the orientation angles is then the
                    // sideways roll.
                    SensorManager.remapCoordinateSystem(
                        rotationMatrix,
                        SensorManager.AXIS_X,
                        SensorManager.AXIS_Z,
                        rotationMatrix2
                    )
                    SensorManager.getOrientation(rotationMatrix2, orientationAngles)

                    val rollDeg = Math.toDegrees(orientationAngles[2].toDouble()).toFloat()
                    // Roll is scaled linearly and clamped at ±90°. With maxOffset 1, a 45° roll
                    // gives 0.5 and a 120° roll gives 1.
                    val offset = (rollDeg / 90f).coerceIn(-1f, 1f) * maxOffset
                    tiltState.value = if (invert) -offset else offset
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }

            // SENSOR_DELAY_GAME delivers events often enough for smooth parallax; the listener is
            // unregistered when the effect is disposed.
            sensorManager.registerListener(
                listener,
                rotationSensor,
                SensorManager.SENSOR_DELAY_GAME
            )

            return onDispose {
                sensorManager.unregisterListener(listener)
            }
        }
        return onDispose { }
    }

    // The home banner's click and exposure tracking, its navigation, and the layout and
    // transition helpers of its row.

    /**
     * 处理 Banner 点击事件（点击跳转到视频或链接）
     */
    fun onBannerClick(
        context: Context,
        scope: CoroutineScope,
        vo: BannerVO,
        pageIndex: Int,
        isHotList: Boolean
    ) {
        // The last page's info is read before the coroutine starts, so the event describes the
        // page as it was when the click happened.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // Auto-play and auto-navigation entries (isHotList true) skip the click event;
        // onBannerAutoPlay sends its own play tracking instead.
        if (!isHotList) {
            scope.launch {
                val params = mutableMapOf<String, Any?>(
                    "page" to pageInfo?.get("page"),
                    "from_page" to pageInfo?.get("from_page"),
                    "main_tab" to "homepage",
                    "trace_id" to vo.traceId,
                    "refined_label" to (vo.upperLeftCornerLabel ?: ""),
                    "item_position" to pageIndex + 1,
                    "drama_review_score" to vo.criticsScore,
                    "weiguan_score" to vo.weiguanScore,
                    "card_id" to bannerCardType(vo)
                ).apply {
                    // The banner's tracking params are added after the fixed keys and can
                    // overwrite them.
                    putAll(vo.toTrackParams())
                    if (vo.shortPlayRankInfo != null) {
                        put("hot_number", vo.shortPlayRankInfo?.currentRank)
                    }
                    // The flag records whether the banner carries a video, which callers treat as
                    // auto-play capable; it does not say that a video was actually playing.
                    put("is_auto_play_trigger", !vo.videoUrl.isNullOrEmpty())
                }
                OneTrackAnalytics.track("content_item_click", params)
            }
        }

        // Types 1 and null open the play detail with a 1-based position; 2, 3 and 4 follow
        // linkURL; any other type, or a null link, does nothing.
        when (vo.bannerType) {
            1, null -> {
                val autoPlay = if (isHotList) "is_auto_play_entry" else null
                PlayDetailActivity.startPlayDetail(
                    context = context,
                    oneId = vo.oneId,
                    position = pageIndex + 1,
                    source = bannerCardType(vo),
                    traceId = vo.traceId,
                    traceKv = vo.traceKv,
                    scene = autoPlay
                )
            }
            2, 3, 4 -> {
                vo.linkURL?.let { url ->
                    when {
                        // Web links open in-app: type 4 goes to the festival page and types 2 and
                        // 3 go to the topics page. Any other scheme is handed to the system as a
                        // deep link.
                        url.startsWith("http") -> {
                            if (vo.bannerType != 4) {
                                TopicsActivity.launch(context, url)
                            } else {
                                FestivalActivity.start(context, url)
                            }
                        }
                        else -> {
                            // runCatching covers a link that no installed app can handle, which
                            // makes startActivity throw; the user then sees a toast instead of a
                            // crash.
                            runCatching {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                }
                                context.startActivity(intent)
                            }.onFailure {
                                CustomToastUtil.showTop(context, "未找到可以打开的页面")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从热度排行列表打开热度排名页面
     */
    fun openHotRankList(context: Context, vo: BannerVO) {
        // This matches openHotList: a 1-based rank is turned into a 0-based position, and missing
        // rank info opens the default list at position 0.
        val rankTypeCode = vo.shortPlayRankInfo?.rankTypeCode ?: 0
        val currentRank = vo.shortPlayRankInfo?.currentRank ?: 1
        HotListActivity.start(context, rankTypeCode, currentRank - 1)
    }

    /**
     * 从热度排行列表打开剧集详情
     * 先上报 rating_click 埋点，再跳转剧集详情
     */
    fun trackRatingAndOpenDrama(
        context: Context,
        scope: CoroutineScope,
        oneId: String?,
        source: Int?,
        showComment: Int?,
        fillRating: Boolean,
        trackParams: Map<String, Any?>
    ) {
        // The rating_click event is sent in a coroutine, while the navigation below starts at once
        // without waiting for it; a null oneId is passed on as an empty string.
        scope.launch {
            OneTrackAnalytics.track("rating_click", trackParams)
        }
        DramaDetailActivity.start(context, oneId ?: "", source, showComment, fillRating)
    }

    /**
     * 在 ViewModel 作用域中转发 Banner 点击事件
     */
    fun playBannerVideo(
        context: Context,
        communityContentViewModel: CommunityContentViewModel,
        vo: BannerVO,
        pageIndex: Int
    ) {
        // Despite its name this only tracks and opens the drama detail through trackBannerEvent;
        // no video is started here.
        trackBannerEvent(context, communityContentViewModel.viewModelScope, vo, pageIndex, false)
    }

    /**
     * 上报 Banner 曝光埋点，同一 key 只上报一次
     */
    suspend fun trackBannerExpose(vo: BannerVO, pageIndex: Int, groupIndex: Int) {
        // The key joins the group, the page and oneId with no separator between the last two.
        // Group -1, page 2 and oneId "x" give "-1_2x".
        val key = "${groupIndex}_${pageIndex}${vo.oneId}"
        if (exposedItems.contains(key)) {
            return
        }
        // The key is recorded before the event is built, so the same banner position is reported
        // once for as long as exposedItems keeps the key.
        exposedItems.add(key)
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = vo.toTrackParams()
        val params = mutableMapOf<String, Any?>(
            "page" to "homepage_interaction",
            "from_page" to pageInfo?.get("from_page"),
            "main_tab" to "homepage",
            "item_position" to pageIndex + 1,
            "card_id" to bannerCardType(vo),
            "drama_review_score" to (vo.criticsScore ?: 0),
            "weiguan_score" to (vo.weiguanScore ?: 0)
        ).apply {
            putAll(trackParams)
            if (vo.shortPlayRankInfo != null) {
                put("hot_number", vo.shortPlayRankInfo?.currentRank)
            }
            // The material type tells a video banner apart from a poster-only one by the presence
            // of a video URL.
            put("material_type", if (!vo.videoUrl.isNullOrEmpty()) "video" else "cover")
        }
        OneTrackAnalytics.track("content_item_expose", params)
    }

    /**
     * 在 ViewModel 作用域中转发 Banner 点击事件
     */
    fun playBannerVideoFromList(
        context: Context,
        communityContentViewModel: CommunityContentViewModel,
        vo: BannerVO,
        pageIndex: Int
    ) {
        trackBannerEvent(context, communityContentViewModel.viewModelScope, vo, pageIndex, false)
    }

    /**
     * 自动播放触发的点击事件
     */
    fun onBannerAutoPlay(
        context: Context,
        communityContentViewModel: CommunityContentViewModel,
        vo: BannerVO,
        pageIndex: Int
    ) {
        // Navigation runs with the auto-play flag, so no click event is sent; the play tracking
        // runs afterwards through BannerClickTrack in the view model's scope.
        onBannerClick(context, communityContentViewModel.viewModelScope, vo, pageIndex, true)
        // 触发播放埋点
        communityContentViewModel.viewModelScope.launch {
            BannerClickTrack(vo).invoke(this)
        }
    }

    /**
     * Banner 水平滚动行，转调 BannerScroll。
     */
    @Composable
    fun BannerScrollRow(
        scope: RowScope,
        vo: BannerVO,
        context: Context,
        density: Density,
        communityContentViewModel: CommunityContentViewModel,
        currentPage: Int,
        isPaused: Boolean
    ) = with(scope) {
        // Here currentPage becomes BannerScroll's index and isPaused becomes its isShowRecommend
        // flag.
        BannerScroll(scope, vo, context, density, communityContentViewModel, currentPage, isPaused)
    }

    /**
     * 获取当前 Banner 页面索引
     */
    fun getBannerPageIndex(state: MutableState<Int>): Int = state.value

    /**
     * 设置当前 Banner 页面索引
     */
    fun initPulseState(state: MutableState<Int>, index: Int) {
        // Writing the value makes every composable that reads this state recompose.
        state.value = index
    }

    /**
     * 计算 Banner 视差偏移量
     */
    @Composable
    private fun rememberBannerParallaxOffset(isPaused: Boolean): Float {
        // Gives the parallax offset, from -1 to 1, read from the rotation-vector sensor. Despite
        // its name, isPaused is passed on as the enabled flag, so true switches tilt tracking on.
        val ctx = LocalContext.current

        val config = LocalConfiguration.current
        val isTablet = AppHelper.isSquareScreen()
        val isTableLandscape = isTablet && config.orientation == Configuration.ORIENTATION_LANDSCAPE
        val view = LocalView.current
        // A view not yet attached to a display has no rotation and is treated as ROTATION_0.
        val rotation = view.display?.rotation ?: Surface.ROTATION_0

        val state = remember { mutableStateOf(0f) }

        // 使用可复用的 registerTiltSensor()，传入当前状态组合
        DisposableEffect(ctx, isPaused, isTableLandscape, rotation) {
            registerTiltSensor(isPaused, ctx, state, isTableLandscape, 1)
        }

        return state.value
    }

    /**
     * 读取布尔状态。
     */
    fun getBooleanState(state: MutableState<Boolean>): Boolean = state.value

    /**
     * 写入布尔状态。
     */
    fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    /**
     * 注册页面可见性回调，dispose 时移除。
     */
    fun registerBannerEffect(
        hkPageField: CommunityContentViewModel,
        currentPage: Int,
        pageIndex: Int,
        isInCurrentComposition: MutableState<Boolean>,
        disposableEffectScope: DisposableEffectScope
    ) : DisposableEffectResult {
        // Wraps the page's visibility details in a listener object and adds it to the shared
        // hiddenItems list under lock; the returned result removes that same object under the lock
        // when the effect is disposed.
        val page = BannerPageVisibility(
            hkPageField,
            currentPage,
            pageIndex,
            isInCurrentComposition
        )
        synchronized(lock) {
            hiddenItems.add(page)
        }
        return object : DisposableEffectResult {
            override fun dispose() {
                synchronized(lock) {
                    // 移除监听器
                    hiddenItems.remove(page)
                }
            }
        }
    }

    /**
     * 测量 Banner 行：最大宽度两侧各放宽 size 后测量子项。
     */
    fun measureBannerRow(
        size: Dp,
        measureScope: MeasureScope,
        measurables: Measurable,
        constraints: Constraints
    ): MeasureResult {
        // The child may be wider than the incoming constraints by size on each side. At density 3,
        // size 10 dp gives 30 px, so maxWidth grows by 60 px.
        val px = with(measureScope) { size.roundToPx() }
        val overflowPx = px * 2
        val loosened = measureScope.run {
            constraints.copy(maxWidth = constraints.maxWidth + overflowPx)
        }
        val placeable = measurables.measure(loosened)
        // The layout takes the child's own size, which may exceed the parent's width, and places
        // it at the origin, so the extra width runs past the right edge.
        return measureScope.env(placeable)
    }

    fun MeasureScope.env(placeable: Placeable): MeasureResult {
        val width = placeable.width
        val height = placeable.height
        return layout(width, height) {
            placeBannerRow(placeable)
        }
    }

    /**
     * 将子项放在原点。
     */
    fun Placeable.PlacementScope.placeBannerRow(placeable: Placeable) {
        placeable.place(x = 0, y = 0)
    }

    fun onBannerClickStopPlay(
        states: Map<Int, () -> Int>,
        pageIndex: Int,
        context: Context,
        scope: CoroutineScope,
        vo: BannerVO
    ) {
        // The value sent is the play percent from the page's provider, or 0 when none is
        // registered, followed by a normal click-path onBannerClick.
        val isVis = states[pageIndex]?.invoke() ?: 0
        HomeTrackPlay.stopPlay(isVis, "click")
        BannerPageHelper.onBannerClick(context, scope, vo, pageIndex, false)
    }

    fun translateLayerLeft(parallax: Float, graphicsLayer: GraphicsLayerScope) {
        // Offsets are in pixels: an offset of 0.5 moves the middle layer 17.5 px to the left and
        // the front layer 30 px.
        graphicsLayer.translationX = -(parallax * 35)
    }

    fun translateLayerFar(parallax: Float, graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationX = -(parallax * 60)
    }

    /**
     * Builds the carousel: an endless pager over the banners, per-page posters and videos, timed
     * auto-advance, exposure tracking, tilt parallax, the BannerInfo overlay and a page indicator.
     * The view model's current banner page is written from the pager and read back to choose the
     * current index and to reset the pager to its start page.
     */
    @Composable
    fun BannerViewPager(
        bannerItems: List<BannerVO>,
        viewModel: CommunityContentViewModel,
        isActive: Boolean = false,
        showGradient: Boolean = UiConfig.isBannerGradientEnabled()
    ) {
        // An empty banner list draws nothing and starts no effects.
        if (bannerItems.isEmpty()) return

        val context = LocalContext.current
        val viewModelScope = viewModel.viewModelScope
        val compositionScope = rememberCoroutineScope()
        val configuration = LocalConfiguration.current
        // The height is the configured aspect ratio times the screen width in dp. Tablets use a
        // fixed 396 dp, and screens that are not tall divide the result by 1.16: ratio 1.2 and
        // width 360 give 432 dp, or about 372.4 dp on a shorter screen.
        val bannerHeight = remember(configuration) {
            var height = if (UiConfig.bannerAspectRatio() > 1.0f) {
                (UiConfig.bannerAspectRatio() * configuration.screenWidthDp).dp
            } else {
                (UiConfig.bannerAspectRatio() * configuration.screenWidthDp).dp
            }
            if (AppHelper.isTablet()) {
                height = 396.dp
            } else if (!AppHelper.isTallScreen()) {
                height = height / 1.16f
            }
            height
        }

        val itemCount = bannerItems.size
        // More than one banner loops, so the pager gets a practically endless page count.
        val pageCount = if (itemCount <= 1) itemCount else Int.MAX_VALUE
        // On tablets with several banners the pager starts at page 1, so with centered fixed-width
        // pages there is already a page on the left.
        val initialPage = if (AppHelper.isTablet() && itemCount > 1) 1 else 0
        val pagerState = rememberPagerState(initialPage = initialPage) { pageCount }
        val pageIndexMap = remember { mutableMapOf<Int, () -> Int>() }
        // The index is recomputed only when the view model's page changes, and folded into range
        // by modulo; with a single banner the divisor 1 always gives 0.
        val currentIndex = remember(viewModel.getCurrentBannerPage()) {
            floorModOrSelf(viewModel.getCurrentBannerPage(), itemCount)
        }

        // Each page change is written back to the view model, which in turn updates currentIndex
        // above.
        LaunchedEffect(pagerState.currentPage) {
            viewModel.setCurrentBannerPage(pagerState.currentPage)
        }

        // When the view model's page reads 0 (at start or after a reset) the pager snaps back to
        // its start page without animation.
        LaunchedEffect(viewModel.getCurrentBannerPage()) {
            if (viewModel.getCurrentBannerPage() == 0 && pagerState.pageCount > 0) {
                val startPage = if (AppHelper.isTablet() && itemCount > 1) 1 else 0
                pagerState.scrollToPage(startPage)
            }
        }

        // Advances to the next banner after a pause, unless it plays a video or the user touched the pager.
        LaunchedEffect(
            UiConfig.isBannerAutoPlayEnabled(),
            pagerState.settledPage,
            viewModel.isBannerLoopMode(),
            itemCount
        ) {
            // Each early return ends this run; the effect runs again when any key changes,
            // including the settled page after the user swipes.
            if (!UiConfig.isBannerAutoPlayEnabled()) return@LaunchedEffect
            if (itemCount <= 1) return@LaunchedEffect
            if (viewModel.isBannerLoopMode()) return@LaunchedEffect
            val index = floorModOrSelf(pagerState.settledPage, itemCount)
            val banner = bannerItems[index]
            // Banners with a video are not advanced by the timer; for them onVideoFinished decides
            // when to move on.
            if (!banner.videoUrl.isNullOrEmpty()) return@LaunchedEffect
            delay(4000L)
            // The conditions are checked again after the 4 second wait, because the user may have
            // touched the pager or loop mode may have changed during the delay without restarting
            // the effect.
            if (!UiConfig.isBannerAutoPlayEnabled() || viewModel.isBannerLoopMode() || !viewModel.isBannerAutoNextByNotTouch) {
                return@LaunchedEffect
            }
            // Moving to settledPage + 1 always goes forward through the near-endless pages; the
            // modulo mapping wraps it back to the first banner after the last. The new settled
            // page restarts this effect for the next timer.
            pagerState.animateScrollToPage(pagerState.settledPage + 1)
        }

        // Set true once the banners' DisposableEffect has run, and back to false on dispose; it
        // gates exposure tracking and is passed to BannerInfo.
        var isBannerActive by remember { mutableStateOf(false) }

        DisposableEffect(viewModel.bannerItems) {
            isBannerActive = true
            onDispose {
                isBannerActive = false
            }
        }

        // Each change of the current banner sends an exposure with group -1, which
        // trackBannerExpose removes as a duplicate if that banner was already reported.
        LaunchedEffect(currentIndex) {
            if (isBannerActive) {
                trackBannerExpose(bannerItems[currentIndex], currentIndex, -1)
            }
        }

        // Tilt tracking is switched on only when the device is not low-end and at least one banner
        // has both layered posters, so plain carousels never register the sensor.
        val useParallax = !AppHelper.isLowEndDevice() && bannerItems.any {
            !it.vertBackPoster.isNullOrEmpty() && !it.vertFrontPoster.isNullOrEmpty()
        }
        val parallaxOffset = rememberBannerParallaxOffset(useParallax)
        val extraOffset = 10.dp

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(bannerHeight + UiConfig.bannerBottomInset().dp)
                .then(if (AppHelper.isTablet()) Modifier.background(Color.Black) else Modifier)
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // The content keeps its measured size but is drawn 10 dp higher.
                    layout(placeable.width, placeable.height) {
                        placeable.place(0, -extraOffset.roundToPx())
                    }
                }
        ) {
            val pagerModifier = Modifier
                .then(
                    if (AppHelper.isTablet() && itemCount == 1) {
                        Modifier.align(Alignment.Center)
                    } else {
                        Modifier.fillMaxWidth()
                    }
                )
                .pointerInput(Unit) {
                    // requireUnconsumed = false makes the first touch count even when the pager
                    // consumes it as a drag.
                    awaitPointerEventScope {
                        awaitFirstDown(requireUnconsumed = false)
                    }
                    // Stop auto-advancing once the user touches the banner.
                    viewModel.isBannerAutoNextByNotTouch = false
                }

            // Tablets use fixed 396 dp pages, 9 dp apart and snapped to the center; phones use
            // full-width pages snapped to the start. A single banner cannot be swiped.
            HorizontalPager(
                state = pagerState,
                modifier = pagerModifier,
                pageSize = if (AppHelper.isTablet()) PageSize.Fixed(396.dp) else PageSize.Fill,
                pageSpacing = if (AppHelper.isTablet()) 9.dp else 0.dp,
                userScrollEnabled = itemCount > 1,
                snapPosition = if (AppHelper.isTablet()) SnapPosition.Center else SnapPosition.Start
            ) { page ->
                val visibleState = remember { mutableStateOf(true) }
                bannerPagerPage(
                    itemCount,
                    bannerItems,
                    pagerState,
                    isActive,
                    bannerHeight.value,
                    pageIndexMap,
                    context,
                    viewModelScope,
                    visibleState,
                    parallaxOffset,
                    viewModel,
                    compositionScope,
                    page
                )
            }

            // Tablets get a solid black 84 dp band along the bottom; phones get the fade to black
            // only when the gradient is enabled.
            if (AppHelper.isTablet()) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(84.dp)
                        .background(Color.Black)
                )
            } else if (showGradient) {
                Box(
                    modifier = Modifier
                        .padding(bottom = UiConfig.gradientBottomOffset().dp)
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
                        )
                )
            }

            // The overlay gets the shared pager state and the progress map, so its swipe and tap
            // gestures control the same pager and send the same stop events as the pages.
            BannerInfo(
                Modifier.align(Alignment.BottomEnd),
                bannerItems,
                currentIndex,
                pagerState,
                isBannerActive,
                viewModel,
                pageIndexMap
            )

            // No indicator is shown for a single banner. Phones without the gradient get the
            // segment bar at the bottom start; tablets and gradient layouts get centered dots.
            if (itemCount > 1) {
                if (!showGradient && !AppHelper.isTablet()) {
                    PageIndicator(
                        itemCount,
                        currentIndex,
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = 22.dp, bottom = 6.dp + UiConfig.bannerBottomInset().dp)
                    )
                } else {
                    DotIndicator(
                        itemCount,
                        currentIndex,
                        Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = UiConfig.bannerBottomInset().dp)
                    )
                }
            }
        }
    }

}




/**
 * Tests each UTF-16 char against the CJK Unified Ideographs block, the same range
 * BannerAttractItem checks inline.
 */
fun String.hasChineseCharacter() = any { it.code in 0x4e00..0x9fa5 }

// The banner pages' visibility listeners (BannerPageVisibility), added and removed under lock.
internal val lock = Any()
/**
 * Holds the visibility listeners as plain Any values; registerBannerEffect adds and removes
 * entries while holding lock.
 */
internal val hiddenItems = mutableListOf<Any>()
