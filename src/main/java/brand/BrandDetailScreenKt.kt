/*
 * Renders a brand detail page in Jetpack Compose: a header with the brand's logo, name, follow
 * button and work count sits over a grid of video cards, and a top bar fades in as the header
 * scrolls away. The grid's first item is a spacer as tall as the measured header, so the list
 * scrolls beneath a header that is drawn separately. scrollToTopPixel turns the grid's scroll
 * position into a non-positive offset, and once animated that offset moves the header up, shrinks
 * its background and fades both the header and the top bar. BrandBaseInfo measures itself and
 * writes the shared headerHeight state, which the spacer, the background and the offset clamp all
 * read. When scrolling stops, reportScrollIdle picks the cards that are more than half visible and
 * passes their list positions to the view model, while each VideoItemCard registers a listener
 * with the view model for as long as it is composed.
 */
package brand

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.getRealNavBarHeight
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.brand.BrandViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import app.common.res.ColorRes
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.mainpage.view.EmptyScreen
import app.mainpage.view.FollowButton
import app.mainpage.view.NoNetworkScreen
import app.upvote.compose.MessageEmptyView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Builds the whole page from the view model's loading, network and brand state, and owns the
 * scroll and header-height state that the helper composables below read. The outer Box stacks the
 * animated content first and the TopBar last, so the bar draws over every state, including the
 * spinner and the no-network screen.
 */
@Composable
fun BrandDetailScreen(
    viewModel: BrandViewModel,
    isDark: Boolean,
    backPressed: () -> Unit,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both bar heights come back in pixels and are converted with the current density. The
    // navigation bar height becomes bottom padding, so the grid ends above that bar. The context
    // is cast to Activity, so this screen must be composed with an Activity context, or the cast
    // throws.
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    val bottomBarHeight = with(density) { getRealNavBarHeight(context as Activity).toDp() }
    val videoList = viewModel.dramasStateList
    // Remembered at screen level rather than inside the grid branch, so the same state object is
    // kept while AnimatedContent swaps to the spinner and back; the loading effect below resets it
    // to the top explicitly.
    val gridState = rememberLazyGridState()

    // 初始化头部图片变换参数
    val heroImageOffset = remember { mutableStateOf(0.dp) }

    // offset 变化时的动画
    val moveUpState = animateDpAsState(heroImageOffset.value, label = "scroll_anim")

    // 显示透明度参数
    val alphaValue = remember { mutableFloatStateOf(0f) }
    // 监听滚动实现整体 UI 的变换
    val headerHeight = remember { mutableStateOf(0.dp) }
    // derivedStateOf re-runs scrollToTopPixel whenever the grid layout info or headerHeight that
    // it reads changes, and notifies readers only when the resulting Dp differs. headerHeight is
    // 0dp until BrandBaseInfo has been measured.
    val scrollPosition =
        remember {
            derivedStateOf {
                scrollToTopPixel(gridState, density, headerHeight)
            }
        }

    // Reading the value here subscribes this composable to it. Keying the effect on it restarts
    // the effect on each change, which copies the latest offset into the animation target.
    val scrollVisibility = scrollPosition.value
    LaunchedEffect(scrollVisibility) {
        heroImageOffset.value = scrollPosition.value
        alphaValue.floatValue =
            if (headerHeight.value.value != 0f) {
                abs(scrollPosition.value / headerHeight.value)
            } else {
                0f
            }
    }

    // 监听滚动停止
    LaunchedEffect(gridState) {
        // isScrollInProgress turns true when a drag or fling starts and false when it settles, and
        // distinctUntilChanged passes on only those switches. The flow is wrapped with the video
        // list in ScrollIdleFlow and collected by a ScrollIdleCollector built from the grid state
        // and view model. Keying on gridState starts this collection once for the life of the
        // screen.
        val scrollFlow =
            snapshotFlow { gridState.isScrollInProgress }
                .distinctUntilChanged() // 只在开始/结束滚动时触发
        ScrollIdleFlow(scrollFlow, videoList).collect(ScrollIdleCollector(gridState, viewModel))
    }
    // 数据数量变化后重新上报一次
    LaunchedEffect(viewModel.dramasStateList.size) {
        // Keyed on the list size, so it runs again whenever the count changes, for example after a
        // page is appended. With an empty list there are no cards to report, so the call is
        // skipped.
        if (viewModel.dramasStateList.isNotEmpty()) {
            // The viewport end is read at call time and passed in, so visibility is judged against
            // the layout as it stands when the new size is seen.
            reportScrollIdle(gridState, gridState.layoutInfo.viewportEndOffset, viewModel)
        }
    }
    // 监听加载状态变化，切换到loading状态时滚动到顶部
    LaunchedEffect(viewModel.stateLoadingBrandInfo) {
        // When a brand reload starts, the grid goes back to index 0. Once content returns, the
        // header starts fully expanded and scrollToTopPixel yields 0dp rather than an old
        // collapsed offset.
        if (viewModel.stateLoadingBrandInfo) {
            gridState.scrollToItem(0)
        }
    }
    LaunchedEffect(Unit) {
        // With Unit as the key, the collection starts once and is cancelled only when the screen
        // leaves composition.
        viewModel.toastEvent.collect(ActorToastCollector(context))
    }

    Box(
        modifier = Modifier.fillMaxSize().padding(bottom = bottomBarHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // Show different content based on loading state with smooth transitions
        AnimatedContent(
            targetState = viewModel.stateLoadingBrandInfo,
            transitionSpec = {
                if (targetState) {
                    // 加载开始时无动画
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // 加载完成时 300ms 淡入淡出
                    fadeIn(animationSpec = tween(300)) togetherWith
                        fadeOut(animationSpec = tween(300))
                }
            },
            label = "loading_transition",
        ) { stateLoadingBrandInfo ->
            when {
                // The order of the when sets priority. A missing network connection wins even over
                // loading, then comes the spinner, then the failure message when no brand info
                // arrived, and only then the real content. stateLoadingBrandInfo is the slot's own
                // target state, so a slot that is fading out keeps what it was created for, while
                // the network and brandInfo checks read the view model live.
                !viewModel.isNetworkConnectedState.value -> {
                    NoNetworkScreen(
                        modifier = Modifier.fillMaxSize(),
                        isDark = (isDark),
                    ) {
                        // Retry asks the view model to load again; the loading effect above then
                        // resets the scroll position.
                        viewModel.loadData()
                    }
                }

                stateLoadingBrandInfo -> {
                    // Loading view 位于屏幕中心且大小为 28x28
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier =
                                Modifier.size(28.dp)
                                    .align(Alignment.Center),
                            color = Color.LightGray,
                        )
                    }
                }

                // Reached only when the network is connected and loading has finished, so a null
                // brandInfo here means the load produced no brand.
                viewModel.brandInfo == null -> {
                    MessageEmptyView(content = "加载失败")
                }

                else -> {
                    // Children are drawn in order: the header background first, the grid over it,
                    // and the brand info last. This puts the follow button on top of the grid's
                    // transparent header spacer.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // 在 LazyVerticalGrid 前面定义头部背景图片
                        HeaderBackground(
                            headerHeightState = headerHeight,
                            scrollPosition = moveUpState.value,
                            isDarkMode = isDark,
                        )
                        // Six columns are used when AppHelper.isSquareScreen() returns true, and
                        // three otherwise. Every full-width row below spans maxLineSpan, so it
                        // fits either column count.
                        LazyVerticalGrid(
                            columns =
                                GridCells.Fixed(
                                    if (!AppHelper.isSquareScreen()) 3 else 6,
                                ),
                            modifier =
                                Modifier.fillMaxSize().drawBehind {
                                    // Fill the area below the header item to cover the remaining space
                                    val headerItem =
                                        gridState.layoutInfo
                                            .visibleItemsInfo
                                            .find { it.index == 0 }
                                    // The area under the header spacer is left unpainted so the
                                    // background drawn beneath the grid shows through, and
                                    // everything below it is covered with the page colour. The
                                    // header's bottom edge is its offset plus its height, in
                                    // pixels. For example, offset -100 and height 600 give 500, so
                                    // the rect covers y = 500 down to the bottom. Once the header
                                    // item has left the visible items, the lookup returns null,
                                    // the bottom becomes 0 and the whole grid is filled.
                                    val headerBottom =
                                        headerItem?.let { it.offset.y + it.size.height }?.toFloat() ?: 0f
                                    val fillTop = headerBottom
                                    // Nothing is drawn while the header still reaches the bottom
                                    // of the grid.
                                    if (fillTop < size.height) {
                                        drawRect(
                                            color = if (isDark) Color.Black else Color.White,
                                            topLeft = Offset(0f, fillTop),
                                            size = size.copy(height = size.height - fillTop),
                                        )
                                    }
                                },
                            state = gridState,
                            contentPadding =
                                PaddingValues(
                                    horizontal = 14.dp,
                                ),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(11.dp),
                        ) {
                            // Header item that spans all columns
                            item(
                                span = { GridItemSpan(maxLineSpan) },
                            ) {
                                // 滚动内容前需要留空的高度，值取决于实时计算到的 headerHeight
                                Spacer(
                                    modifier =
                                        Modifier.height(
                                            height = headerHeight.value,
                                        ),
                                )
                            }
                            // The empty message is one full-width item after the header spacer, so
                            // the header still collapses normally when there are no videos.
                            if (videoList.isEmpty()) {
                                item(
                                    span = { GridItemSpan(maxLineSpan) },
                                ) {
                                    EmptyScreen(
                                        modifier = Modifier.fillMaxSize().padding(top = 168.dp),
                                        title = "",
                                        desc = "暂无作品",
                                        painter = painterResource(DrawableRes2.ic_empty_data),
                                        isDark = isDark,
                                    )
                                }
                            } else {
                                // The index that items hands to itemContent starts at 0 for the
                                // first video, and GridItemContent is built with the list, view
                                // model, context, scope and theme and then invoked with that
                                // index. In grid terms each card sits one index higher because of
                                // the header item, and reportScrollIdle relies on that shift.
                                items(
                                    count = videoList.size,
                                    contentType = ItemReader(videoList),
                                    itemContent = { GridItemContent(videoList, viewModel, videoList, context, scope, isDark)(it) },
                                )
                                // A finished list shows the end-of-list footer, which takes
                                // precedence over the loading row. When neither flag is set, no
                                // trailing item is added.
                                if (viewModel.stateMoreDone) {
                                    item(
                                        span = { GridItemSpan(maxLineSpan) },
                                    ) {
                                        Box(
                                            modifier =
                                                Modifier.fillMaxWidth()
                                                    .height(height = 137.dp),
                                            contentAlignment = Alignment.TopStart,
                                        ) {
                                            // Sizes are given in dp and converted with toSp, which
                                            // divides by the font scale. This text therefore keeps
                                            // the same size on screen whatever the system font
                                            // size setting, and every text in this file uses the
                                            // same pattern.
                                            Text(
                                                text = "没有更多内容了",
                                                modifier =
                                                    Modifier.align(
                                                        Alignment.Center,
                                                    ),
                                                color =
                                                    if (isDark) {
                                                        Color.White.copy(alpha = 0.4f)
                                                    } else {
                                                        colorResource(Color2.color_0x66000000)
                                                    },
                                                fontSize = with(density) { 13.dp.toSp() },
                                                lineHeight = with(density) { 17.dp.toSp() },
                                            )
                                        }
                                    }
                                } else if (viewModel.stateMoreLoading) {
                                    // BrandDetailItem fills a full-width row while the next page
                                    // is loading.
                                    item(
                                        span = { GridItemSpan(maxLineSpan) },
                                        content = { BrandDetailItem() },
                                    )
                                }
                            }
                        }

                        // The top padding leaves room for the status bar plus the 56dp row that
                        // TopBar draws, so before any scrolling the brand info starts just below
                        // the bar.
                        BrandBaseInfo(
                            statusBarHeight + 56.dp,
                            headerHeight,
                            viewModel,
                            moveUpState.value,
                            isDark,
                        )
                    }
                }
            }
        }

        // 初始化 TopBar 整体透明度，与滚动密切相关
        // 根据滚动距离计算透明度
        val scrollDistance = abs(moveUpState.value.value)
        // The bar stays transparent for the first 100dp of header movement and becomes opaque over
        // the next 50dp. For example, an offset of -125dp gives (125 - 100) / 50 = 0.5, -80dp
        // gives a negative value clamped to 0, and -200dp gives 2, clamped to 1.
        val alphaProgress =
            ((scrollDistance - 100f) /
                50f).coerceIn(
                0f,
                1f,
            )
        // Added after the content, so it draws over the scrolling grid in every state.
        TopBar(viewModel, alphaProgress, isDark, backPressed)
    }
}

/**
 * Shows the brand logo, name, certified badge, follow button and work count, shifts them by
 * offsetY as the page scrolls, and reports its own measured height through headerHeight. The grid
 * spacer and header background are sized from that value, so any change to this layout's height
 * changes where the video list starts.
 */
@Composable
fun BrandBaseInfo(
    topPadding: Dp,
    headerHeight: MutableState<Dp>,
    viewModel: BrandViewModel,
    offsetY: Dp,
    isDark: Boolean,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // 品牌信息区域的实测高度（px）
    var contentHeight by remember { mutableIntStateOf(0) }
    // Runs again whenever the measured height changes. The measurement is taken inside the top
    // padding, so topPadding and the extra 11dp are added back. For example, at density 3 a 600px
    // content height is 200dp, and with 80dp of top padding headerHeight becomes 200 + 80 + 11 =
    // 291dp.
    LaunchedEffect(contentHeight) {
        headerHeight.value = with(density) { contentHeight.toDp() } + topPadding + 11.dp
    }
    // Dividing a Dp by a Dp gives a plain Float, so the info fades out over the first 80dp of
    // upward offset. For example, offsetY -40dp gives 1 - 0.5 = 0.5, and -80dp or lower gives 0.
    // The clamp keeps the result between 0 and 1.
    val contentAlpha = (1 + offsetY / 80.dp).coerceIn(0f, 1f)
    // offset moves only the placement, not the size, so the height reported by
    // onGloballyPositioned stays the same while the page scrolls, and headerHeight does not change
    // as the content moves.
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .offset(y = offsetY)
                .alpha(contentAlpha)
                .padding(top = topPadding + 11.dp)
                .onGloballyPositioned { coordinates ->
                    contentHeight = coordinates.size.height
                },
    ) {
        Row(
            modifier =
                Modifier.padding(vertical = 12.dp)
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    Modifier.size(60.dp)
                        .clip(CircleShape)
                        .background(
                            if (isDark) {
                                colorResource(Color2.color_0xFF1A1A1A)
                            } else {
                                colorResource(Color2.color_0xFFF2F2F2)
                            },
                        ).border(2.dp, Color.White, CircleShape),
            ) {
                // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
                // Because no separate fallback is set, Coil shows the same default drawable while
                // loading, on failure, and when brandInfo or its logo is null.
                AsyncImage(
                    model =
                        ImageRequest.Builder(context)
                            .data(viewModel.brandInfo?.logo)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .placeholder(DrawableRes2.ic_brand_head_default)
                            .error(DrawableRes2.ic_brand_head_default)
                            .build(),
                    contentDescription = "Brand Logo",
                    modifier = Modifier.fillMaxSize().clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The weighted column takes the width left between the avatar and the follow button.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight with fill = false lets the name take only the width it needs, up to
                    // the space left. Long names get an ellipsis, and the badge stays right after
                    // the text instead of being pushed to the end of the row.
                    Text(
                        text = viewModel.brandInfo?.cpName ?: "",
                        modifier = Modifier.weight(1f, fill = false).padding(end = 4.dp),
                        color =
                            if (isDark) {
                                colorResource(ColorRes.white_80_transparent)
                            } else {
                                Color.Black
                            },
                        fontSize = with(density) { 18.dp.toSp() },
                        fontWeight = FontWeight.Medium,
                        lineHeight = with(density) { 24.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // At a height of 17dp this ratio gives a badge about 30dp wide.
                    Image(
                        painter = painterResource(DrawableRes2.ic_brand_certified),
                        contentDescription = "认证",
                        modifier = Modifier.height(17.dp).aspectRatio(1.7692307f),
                        contentScale = ContentScale.Fit,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "",
                        color =
                            if (isDark) {
                                Color.White.copy(alpha = 0.8f)
                            } else {
                                colorResource(Color2.color_0xCC000000)
                            },
                        fontSize = with(density) { 14.dp.toSp() },
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = with(density) { 19.dp.toSp() },
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = "",
                        color =
                            if (isDark) {
                                Color.White.copy(alpha = 0.4f)
                            } else {
                                colorResource(Color2.color_0x66000000)
                            },
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() },
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            FollowButton(
                viewModel.isFollowed(),
                viewModel.followStatusToText(),
                transparentFollowed = isDark,
            ) {
                // The new state is the inverse of the current one, read when the button is tapped.
                // FollowBrandAction runs in this composable's remembered scope, so it is cancelled
                // if the header leaves composition.
                val follow = !viewModel.isFollowed()
                scope.launch(block = FollowBrandAction(context, viewModel, follow))
            }
        }
        Spacer(modifier = Modifier.height(28.dp))
        // A null brand shows a count of 0.
        BrandListTitle(viewModel.brandInfo?.dramaCount ?: 0, isDark)
    }
}

/**
 * Draws the title row in the page colour with only its top corners rounded, so it forms the top
 * edge of the list sheet over the header image. It is the last child of BrandBaseInfo, so its
 * height is part of the measured header height.
 */
@Composable
fun BrandListTitle(
    count: Int,
    isDark: Boolean = false,
) {
    val density = LocalDensity.current
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .background(
                    if (isDark) Color.Black else Color.White,
                    RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                ).padding(top = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "$count 部作品",
            modifier = Modifier.weight(1f).padding(start = 16.dp),
            color = if (isDark) Color.White else Color.Black,
            fontSize = with(density) { 17.dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start,
            lineHeight = with(density) { 22.dp.toSp() },
        )
    }
}

/**
 * Paints the header image behind the grid. Its height is the header height plus the non-positive
 * scroll offset, so it shrinks as the page scrolls up. For example, a 291dp header scrolled by
 * -60dp gives 231dp, and at full collapse the height reaches 0.
 */
@Composable
private fun HeaderBackground(
    headerHeightState: MutableState<Dp>,
    scrollPosition: Dp,
    isDarkMode: Boolean,
) {
    Column(
        modifier =
            Modifier.background(if (isDarkMode) Color.Black else Color.White)
                .fillMaxWidth()
                .height(headerHeightState.value + scrollPosition),
    ) {
        Box {
            // The image has a fixed 335dp height and is stretched with FillBounds, whatever the
            // measured header height. In dark mode an overlay of the same size at 90% black dims
            // it.
            Image(
                painter = painterResource(DrawableRes2.mine_page_header_bg),
                contentDescription = "header bg",
                modifier = Modifier.fillMaxWidth().height(335.dp),
                contentScale = ContentScale.FillBounds,
            )
            if (isDarkMode) {
                Box(
                    modifier =
                        Modifier.fillMaxWidth()
                            .height(335.dp)
                            .background(Color.Black.copy(alpha = 0.9f)),
                )
            }
        }
    }
}

/**
 * Always drawn above the content. progress sets both the background opacity and the fade of the
 * logo and name, while the back button stays fully visible. For example, progress 0.5 gives a
 * half-transparent background and a half-faded title.
 */
@Composable
private fun TopBar(
    viewModel: BrandViewModel,
    progress: Float,
    isDark: Boolean,
    backPressed: () -> Unit,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    // The clamp keeps the alpha between 0 and 1 whatever value the caller passes.
    val barAlpha = progress.coerceIn(0f, 1f)
    Column(
        modifier =
            Modifier.background((if (isDark) Color.Black else Color.White).copy(alpha = barAlpha))
                // 拦截点击，避免穿透到下层内容
                .clickable(interactionSource = null, indication = null) { },
    ) {
        // The spacer reserves the status bar height, so the 56dp row sits below it; together they
        // match the top padding that BrandBaseInfo reserves.
        Spacer(modifier = Modifier.fillMaxWidth().height(statusBarHeight))
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = backPressed,
                modifier = Modifier.size(40.dp),
            ) {
                // In light mode the tint is Unspecified, so the drawable keeps its own colours.
                Icon(
                    painter = painterResource(DrawableRes2.ic_back),
                    contentDescription = "back",
                    tint = if (isDark) Color.White else Color.Unspecified,
                )
            }
            // The title row appears only once brand info exists, so on the loading, failure and
            // no-network screens only the back button shows.
            if (viewModel.brandInfo != null) {
                Row(
                    modifier = Modifier.padding(start = 16.dp).alpha(barAlpha),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(
                        model =
                            ImageRequest.Builder(context)
                                .data(viewModel.brandInfo?.logo)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .placeholder(DrawableRes2.ic_brand_head_default)
                                .error(DrawableRes2.ic_brand_head_default)
                                .build(),
                        contentDescription = "厂牌 logo",
                        modifier = Modifier.size(32.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = viewModel.brandInfo?.cpName ?: "",
                        color = if (isDark) Color.White else Color.Black,
                        fontSize = with(density) { 18.dp.toSp() },
                        fontWeight = FontWeight.W500,
                        lineHeight = with(density) { 20.dp.toSp() },
                    )
                }
            }
        }
    }
}

/**
 * Renders one video card and links it to the view model's scroll-idle tracking for as long as it
 * is composed. index is the card's position in the video list and is used both for tracking and
 * for the detail screen launch.
 */
@Composable
internal fun VideoItemCard(
    vo: RecommendShortVideoVO,
    index: Int,
    viewModel: BrandViewModel,
    context: Context,
    scope: CoroutineScope,
    isDark: Boolean,
) {
    val density = LocalDensity.current
    // Keyed on vo: when the slot shows a different video, the effect is disposed and a new
    // listener is made for the new video and index. The disposable returned to DisposableEffect is
    // built with the same listener instance that was added, and its dispose runs when the card
    // leaves composition or vo changes.
    DisposableEffect(vo) {
        val listener = ExposeTrackLambda(index, vo)
        viewModel.addScrollIdleListener(listener)
        ScrollListenerDisposable(viewModel, listener)
    }
    Column(
        modifier =
            Modifier
                .clickable(interactionSource = null, indication = null) {
                    // The previous page info is captured synchronously inside the click, before
                    // the tracking coroutine is launched and before the next screen opens.
                    val lastInfo =
                        OneTrackAnalytics.lastPageInfo()
                    scope.launch(block = ClickTrackLambda(vo, lastInfo, index))
                    // The position passed on is 1-based, so the first card sends 1.
                    PlayDetailActivity.launch(
                        context,
                        vo.oneId,
                        index + 1,
                    )
                },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The poster is requested at 400x533 pixels in RGB_565, which bounds its memory whatever
        // the card's size on screen. clip comes before aspectRatio and background, so the
        // placeholder colour is rounded too. The height follows the width at this ratio, so a card
        // 114dp wide gets a poster 160dp tall.
        AsyncImage(
            model =
                ImageRequest.Builder(LocalContext.current)
                    .data(vo.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
            contentDescription = "",
            modifier =
                Modifier
                    .fillMaxSize()
                    .clip(
                        shape = RoundedCornerShape(12.dp),
                    ).aspectRatio(0.7125f)
                    .background(
                        color =
                            if (isDark) colorResource(Color2.color_0xFF1A1A1A)
                            else colorResource(Color2.color_0xFFF2F2F2),
                    ),
            contentScale = ContentScale.Crop,
        )
        Spacer(
            modifier =
                Modifier.height(
                    height = 8.dp,
                ),
        )
        // A null title shows as empty text.
        Text(
            text = vo.title ?: "",
            modifier = Modifier.fillMaxSize(),
            color =
                if (isDark) {
                    Color.White
                } else {
                    colorResource(Color2.color_0xFF000000)
                },
            fontSize = with(density) { 15.dp.toSp() },
            lineHeight = with(density) { 19.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Spacer(
            modifier =
                Modifier.height(
                    height = 4.dp,
                ),
        )
        // Takes at most the first two tags and joins them with a space, so [a, b, c] becomes "a
        // b". A null or empty tag list gives empty text.
        Text(
            buildAnnotatedString {
                // 获取前两个标签，如果为空返回空列表
                val tags = vo.tagList?.take(2)
                if (tags?.isNotEmpty() == true) {
                    append(tags.joinToString(" "))
                } else {
                    append("")
                }
            },
            modifier = Modifier.fillMaxSize(),
            color =
                if (isDark) {
                    Color.White.copy(alpha = 0.5f)
                } else {
                    colorResource(Color2.color_0x66000000)
                },
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Turns the grid's scroll state into the header offset, always in the range from minus
 * headerHeight to 0dp. Pixel offsets are converted with density, so the result is in dp.
 */
private fun scrollToTopPixel(
    gridState: LazyGridState,
    density: Density,
    headerHeightState: MutableState<Dp>,
) = with(density) {
    val visibleItems = gridState.layoutInfo.visibleItemsInfo
    val firstItem = visibleItems.firstOrNull()
    // With no visible items, the index falls back to 0 and the offset to 0dp, so the result is
    // 0dp.
    val firstItemIndex = firstItem?.index ?: 0
    // 确保 firstItemOffset 永远为负值或者 0
    val firstItemOffset = firstItem?.offset?.y?.toDp() ?: 0.dp
    when {
        // While the header item is the first visible item, its offset is clamped. At density 3
        // with headerHeight 291dp, an offset of -180px becomes -60dp and passes through unchanged,
        // while -1200px, which is -400dp, is clamped to -291dp.
        firstItemIndex == 0 -> firstItemOffset.coerceIn(-headerHeightState.value, 0.dp)
        // Once a later item is first, the header has scrolled out completely and the result is
        // full collapse.
        firstItemIndex > 0 -> -headerHeightState.value
        else -> 0.dp
    }
}

/**
 * Reports to viewModel.onScrollIdle the video cards that are more than half visible, by their
 * position in the video list. The viewport end comes in as a parameter, and the viewport start is
 * read from the grid state. runBlocking runs the body on the calling thread and returns only when
 * it has finished.
 */
internal fun reportScrollIdle(
    gridState: LazyGridState,
    viewportEndOffset: Int,
    viewModel: BrandViewModel,
) {
    runBlocking {
        // 可见高度超过一半的 item 视为已曝光
        val visibleIndices =
            gridState.layoutInfo.visibleItemsInfo
                .filter { info ->
                    if (info.size.height <= 0) return@filter false
                    // An item's visible part is its extent cut to the viewport. For example, with
                    // a viewport from 0 to 2000, an item at top 1800 with height 600 shows 200px,
                    // a ratio of 0.33, and is dropped. An item at top -150 with height 600 shows
                    // 450px, a ratio of 0.75, and is kept. Items of zero height are skipped before
                    // the division.
                    val itemTop = info.offset.y
                    val itemBottom = itemTop + info.size.height
                    val visibleTop = max(itemTop, gridState.layoutInfo.viewportStartOffset)
                    val visibleHeight = min(itemBottom, viewportEndOffset) - visibleTop
                    // An item exactly half visible is not counted, because the test is strictly
                    // greater than 0.5.
                    visibleHeight > 0 && visibleHeight.toFloat() / info.size.height > 0.5f
                }
                // 第 0 项是头部占位，减一得到视频列表中的位置
                .map { it.index - 1 }
                .filter { it >= 0 }
        // The header at grid index 0 maps to -1 and is removed by the filter, and grid index 3
        // becomes video position 2. The list may be empty when no card passes the test, and it is
        // still passed on.
        viewModel.onScrollIdle(visibleIndices)
    }
}
