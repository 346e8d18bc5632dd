/*
 * Renders an actor detail page in Compose, switching between a no-network view, a spinner, a
 * failure message and a three-column grid, based on view-model state. The grid's first item is a
 * full-width header that measures itself and writes its height, plus its top padding, into a
 * shared Dp state. That state sizes the background image drawn behind the grid and bounds the
 * scroll offset that fades in the overlay top bar. When scrolling stops or the list size changes,
 * grid items more than half visible are turned into list indices and passed to
 * viewModel.onScrollIdle. Each VideoItem registers a listener through addScrollIdleListener while
 * it is composed.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.utils.getRealNavBarHeight
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel
import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2
import app.tagstyle.CornerBadge
import app.telranix.ExpandableTextViewCompose
import app.mainpage.view.FollowButton
import app.mainpage.view.NoNetworkScreen
import stranger.detail.StrangerDetailSingletons
import app.upvote.compose.MessageEmptyView
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min

/**
 * Builds the header: avatar, name, fan count, follow button, expandable introduction and the drama
 * list title. Its measured height is reported back through headerHeight so the parent screen can
 * size the background and compute scroll fractions.
 */
@Composable
fun ActorBaseInfo(
    topPadding: Dp, headerHeight: MutableState<Dp>, viewModel: ActorDetailViewModel,
    isDark : Boolean
) {


    val density = LocalDensity.current

    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    // Holds the header's pixel height taken from onGloballyPositioned. It starts at 0, so the
    // first effect run writes just topPadding into headerHeight.
    val headerSize = remember { mutableIntStateOf(0) }


    // Keyed on the pixel height, so this reruns whenever the measured height changes.
    // onGloballyPositioned sits after padding(top), so the size it reports excludes that padding,
    // and topPadding is added back. Example: 400 px at density 2.0 gives 200.dp, and with a
    // topPadding of 80.dp headerHeight becomes 280.dp.
    LaunchedEffect(headerSize.intValue) {
        headerHeight.value = density.run {
            headerSize.intValue.toDp()
        } + topPadding
    }


    Column(
        modifier = Modifier
            .layout { measurable, constraints ->
                val offsetPx = 16.dp.roundToPx()
                // Forces the width to the incoming max plus 16dp on each side. With a 360dp screen
                // and the grid's 16dp horizontal content padding, the cell allows 328dp and the
                // header is measured at 360dp. Compose coerces the reported size to the
                // constraints and offsets the wider placeable, so 16dp spills past each side and
                // cancels the grid padding for this item.
                val looseConstraints = constraints.copy(
                    minWidth = constraints.maxWidth + offsetPx * 2,
                    maxWidth = constraints.maxWidth + offsetPx * 2,
                )
                val placeable = measurable.measure(looseConstraints)
                layout(placeable.width, placeable.height) {
                    // 让布局在布局中占位足够大，但显示时比容器大
                    placeable.place(0, 0)
                }
            }
            .fillMaxWidth()
            .padding(top = topPadding)
            .onGloballyPositioned { coordinates ->
                headerSize.intValue = coordinates.size.height
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // The avatar and the name/fans column sit at the start, and a weighted spacer pushes the
        // follow button to the row's end.
        Row(
            modifier = Modifier.padding(vertical = 12.dp).fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // 用户头像
            Box(
                modifier = Modifier
                    .size(60.dp)
                    .align(Alignment.CenterVertically)
                    .background(Color.White, shape = CircleShape)
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // A null actorInfo passes a null model, so nothing loads until the info arrives.
                AsyncImage(
                    model = viewModel.actorInfo?.avatarUrl,
                    contentDescription = "User Avatar",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.width(12.dp))


            Column(
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {


                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {


                    Text(
                        text = viewModel.actorInfo?.name ?: "",
                        color = if (isDark) colorResource(ColorRes.white_80_transparent) else Color.Black,
                        fontSize = with(density) { 20.dp.toSp() },
                        fontWeight = FontWeight.Medium,
                        lineHeight = with(density) { 27.dp.toSp() },
                    )



                    // The height is fixed at 17dp and the width comes from the ratio: 17 ×
                    // 1.7692307 ≈ 30dp.
                    Image(
                        painter = painterResource(id = DrawableRes2.ic_actor_certified),
                        contentDescription = "认证",
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .height(17.dp)
                            .aspectRatio(1.7692307f),
                        contentScale = ContentScale.Fit
                    )


                }
                Spacer(modifier = Modifier.height(8.dp))


                
                // The fan count is bold and the suffix is lighter. The count reads "-" when
                // actorInfo or totalFans is null.
                Text(
                    text = buildAnnotatedString {
                        pushStyle(
                            SpanStyle(
                                color = if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(
                                    Color2.color_0xCC000000
                                ), fontWeight = FontWeight.SemiBold
                            )
                        )
                        append(viewModel.actorInfo?.totalFans?.toString() ?: "-")
                        pop()
                        pushStyle(
                            SpanStyle(
                                color = if (isDark) Color.White.copy(alpha = 0.4f) else colorResource(
                                    Color2.color_0x66000000
                                )
                            )
                        )
                        append(" 粉丝")
                        pop()
                    },
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.W400,
                    lineHeight = with(density) { 19.dp.toSp() }
                )
            }



            // The weight(1f) spacer takes all leftover row width, so the follow button stays at
            // the trailing edge whatever the name length.
            Spacer(modifier = Modifier.weight(1f))


            // Only an explicit true counts as followed, so a missing actorInfo shows the
            // unfollowed state and label.
            val followSelected = viewModel.actorInfo?.isFans == true
            val followText = if (viewModel.actorInfo?.isFans == true) "已关注" else "关注"
            FollowButton(
                followSelected,
                followText,
                modifier = Modifier.align(Alignment.CenterVertically),
                transparentFollowed = isDark,
                onClick = {
                    scope.launch {
                        // The follow action runs in the composition-bound scope, so it is
                        // cancelled if the header leaves composition.
                        ActorFollowAction(context, viewModel).run()
                    }
                }
            )


        }

        Spacer(modifier = Modifier.height(16.dp))


        // 展开/收缩文本
        ExpandableTextViewCompose(
            text = viewModel.actorInfo?.briefIntroduction ?: "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            collapsedLines = 3,
            textColor = if (isDark) Color.White.copy(alpha = 0.6f) else colorResource(Color2.color_0xCC000000),
            expandColor = if (isDark) Color.White.copy(alpha = 0.45f) else colorResource(Color2.color_0x66000000),
            fontSize = with(density) { 13.dp.toSp() },
            weight = FontWeight.Normal,
            lineHeight = with(density) { 20.dp.toSp() },
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The sort label reflects viewModel.dramaSortState. A click asks the view model to request
        // the dramas again with true.
        DramaListTitleForActor(
            videosCount = viewModel.videosCount, 
            sortState = viewModel.dramaSortState,
            isDark = isDark
        ) {
            viewModel.requestDramasByActorId(true)
        }

    }
}


/**
 * The screen composable: it wires the view model's loading, network and list state into the UI,
 * converts grid scroll into top-bar opacity and reports visible items when scrolling goes idle.
 * The overlay top bar is drawn last so it stays above the grid.
 */
@Composable
fun ActorDetailScreen(
    viewModel: ActorDetailViewModel,
    isDark : Boolean,
    backPressed: () -> Unit,
) {

    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()


    // 状态栏高度
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    // LocalContext is cast to Activity, so this screen must be hosted where the context is an
    // Activity, or the cast throws.
    val navBarHeight = with(density) {
        getRealNavBarHeight(context as Activity).toDp()
    }

    // The view model's observable list. It is read by the grid, the idle-scroll filter and the
    // empty checks.
    val list = viewModel.videosStateList



    val scrollState = rememberLazyGridState()

    // 头部偏移量
    val headerValue = remember { mutableStateOf<Dp>(0.dp) }


    // Keyed on Unit, so collection starts once and runs until the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.toastEvent.collect(ActorToastCollector(context))
    }


    // The fraction of the header scrolled away, from 0 to 1. TopBar scales it into its own alpha.
    val topBarAlphaState = remember { mutableFloatStateOf(0f) }


    // 头部高度
    val headerOffsetRange = remember { mutableStateOf<Dp>(0.dp) }

    // Derives the header offset from the grid layout, clamped to headerOffsetRange, which holds
    // the header height measured in ActorBaseInfo. It recomputes on layout changes but notifies
    // readers only when the Dp value changes. Example: with a 280dp range, scrolling the header up
    // 70dp gives -70dp; once item 0 is past or gone, it stays at -280dp.
    val headerOffsetValue = remember {
        derivedStateOf {
            val firstVisibleItem = scrollState.layoutInfo.visibleItemsInfo.firstOrNull()
            val firstIndex = firstVisibleItem?.index ?: 0

            val firstOffsetPx = firstVisibleItem?.offset?.y ?: 0
            val firstOffsetDp = with(density) { firstOffsetPx.toDp() }
            val tempOffset = "firstVisibleItem:${firstVisibleItem} firstIndex:${firstIndex} firstOffsetPx:${firstOffsetPx} firstOffsetDp:${firstOffsetDp}"

            println(tempOffset)
            // Item 0's offset is used only while it is the first visible item and lies between
            // -range and 0. Before the header has been measured the range is 0.dp, so only an
            // offset of exactly 0.dp passes.
            val offset = if (firstIndex == 0 && firstOffsetDp <= 0.dp && firstOffsetDp >= -headerOffsetRange.value) {
                val tempOffset = "offset Index == 0 firstOffsetDp: ${firstOffsetDp}"
                println(tempOffset)
                firstOffsetDp
            } else {
                val tempOffset = "offset Index != 0 default: ${-headerOffsetRange.value}"
                println(tempOffset)
                -headerOffsetRange.value
            }

            offset
        }
    }



    // Converts the offset into a ratio of the header height. Example: -70dp / 280dp gives 0.25
    // after absoluteValue. The zero check avoids dividing by an unmeasured height.
    LaunchedEffect(headerOffsetValue.value) {
        headerValue.value = headerOffsetValue.value
        topBarAlphaState.floatValue = if (headerOffsetRange.value != 0.dp) {
            (1f * headerOffsetValue.value.value / headerOffsetRange.value.value).absoluteValue
        } else {
            0f
        }
    }



    // distinctUntilChanged lets only start/stop transitions through, and the filter skips them
    // while the list is empty. The idle check inside keeps just the transition to stopped.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.isScrollInProgress }
            .distinctUntilChanged()
            .filter { list.isNotEmpty() }
            .collect {
                if (!scrollState.isScrollInProgress) {
                    runBlocking {
                        // Each item is clipped to the viewport and kept if more than half its
                        // height shows. Example: y = -100 px, height 600 px, viewport 0–2000 px
                        // gives visible 0..500, 500/600 ≈ 0.83, kept. Grid index 0 is the header,
                        // so indices shift down by one and the header's -1 is dropped.
                        val listSize = scrollState.layoutInfo.visibleItemsInfo.filter {
                            it.size.height > 0
                        }.filter {
                            val min = max(
                                it.offset.y,
                                scrollState.layoutInfo.viewportStartOffset
                            )
                            val bottom =
                                min(
                                    it.offset.y + it.size.height,
                                    scrollState.layoutInfo.viewportEndOffset
                                )
                            val visibleHeight = bottom - min
                            val itemHeight = it.size.height
                            val offsetPercent = (visibleHeight.toFloat()) / itemHeight
                            // 偏移比例过滤
                            offsetPercent > 0.5
                        }.map { it.index - 1 }.filter {
                            it >= 0
                        }
                        viewModel.onScrollIdle(listSize)
                    }
                }
            }
    }





    // Runs the same visibility pass whenever the list size changes. Items shown after a load are
    // reported without waiting for the user to scroll.
    LaunchedEffect(viewModel.videosStateList.size) {
        if (viewModel.videosStateList.isNotEmpty()) {
            runBlocking {
                val listSize = scrollState.layoutInfo.visibleItemsInfo.filter {
                    it.size.height > 0
                }.filter {
                    val min = max(
                        it.offset.y,
                        scrollState.layoutInfo.viewportStartOffset
                    )
                    val bottom =
                        min(
                            it.offset.y + it.size.height,
                            scrollState.layoutInfo.viewportEndOffset
                        )
                    val visibleHeight = bottom - min
                    val itemHeight = it.size.height
                    val offsetPercent = (visibleHeight.toFloat()) / itemHeight
                    // 偏移比例过滤
                    offsetPercent > 0.5
                }.map { it.index - 1 }.filter {
                    it >= 0
                }
                viewModel.onScrollIdle(listSize)
            }
        }
    }



    // When a reload starts, the grid jumps back to the first item, so the new content begins with
    // the header at the top.
    LaunchedEffect(viewModel.stateLoadingActorInfo) {
        if (viewModel.stateLoadingActorInfo) {
            scrollState.scrollToItem(0, 0)
        }

    }

    Box(
        modifier = Modifier.fillMaxSize().padding(bottom = navBarHeight),
        contentAlignment = Alignment.TopStart
    ) {

        // Loading shows and hides with no animation, and finished content crossfades over 300ms.
        // The lambda's isLoading is the animated target state, but the network check reads the
        // view model directly.
        AnimatedContent(
            targetState = viewModel.stateLoadingActorInfo,
            transitionSpec = {
                if (targetState) {
                    // 加载时：不使用过渡动画
                    EnterTransition.None togetherWith ExitTransition.None
                } else {
                    // 加载完成：淡入淡出 300ms
                    fadeIn(animationSpec = tween(300)) togetherWith
                            fadeOut(animationSpec = tween(300))
                }
            },
            label = "loading_transition"
        ) { isLoading ->
            if (!viewModel.isNetworkConnectedState.value) {
                // Retry from the no-network view calls loadData.
                NoNetworkScreen(
                    modifier = Modifier.fillMaxSize(),
                    isDark = isDark
                ) {
                    viewModel.loadData()
                }
            } else {
                if (isLoading) {
                    // 加载中
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp).align(Alignment.Center),
                            color = Color.LightGray
                        )
                    }
                } else {


                    // A missing actor or an empty video list both end in the failure message
                    // instead of the grid.
                    if (viewModel.actorInfo == null || viewModel.videosStateList.isEmpty()) {
                        MessageEmptyView("加载失败")
                    } else {

                        // 顶部背景图
                        HeaderBackground(headerHeight = headerOffsetRange, isDark = isDark)


                        // HeaderBackground is placed before the grid in the Box, so it draws
                        // beneath it and is sized by the header's measured height. drawBehind
                        // fills from item 0's bottom to the grid's bottom with the page color.
                        // Example: header bottom at 600 px in a 2000 px grid paints 600–2000 px.
                        // When the header is off screen the bottom falls back to 0 and the whole
                        // grid area is painted.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier
                                .fillMaxSize()
                                .drawBehind {
                                    // 头部信息下方的剩余空间绘制背景色
                                    val lastItem = scrollState.layoutInfo.visibleItemsInfo
                                        .firstOrNull { it.index == 0 }

                                    val lastItemBottom = lastItem?.offset?.y?.plus(lastItem.size.height)?.toFloat() ?: 0f
                                    if (lastItemBottom < size.height) {
                                        drawRect(
                                            color = if (isDark) Color.Black else Color.White,
                                            topLeft = Offset(0f, lastItemBottom),
                                            size = Size(size.width, size.height - lastItemBottom)
                                        )
                                    }
                                },
                            state = scrollState,
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(9.dp)
                        ) {

                            // The header takes grid index 0 across all three columns. Its top
                            // padding of status bar + 56dp matches the TopBar's status spacer plus
                            // its 56dp row, so the header content starts below the bar.
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                // 用户头像和基础信息

                                ActorBaseInfo(
                                    topPadding = statusBarHeight + 56.dp, viewModel = viewModel,
                                    headerHeight = headerOffsetRange, isDark = isDark
                                )
                            }

                            // An empty list shows a fixed 137dp full-width row of loading text in
                            // place of the video cards.
                            if (list.isEmpty()) {

                                item (span = { GridItemSpan(maxLineSpan) }){
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(137.dp),
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        Text(
                                            modifier = Modifier.align(Alignment.Center),
                                            text = "内容加载中",
                                            fontSize = with(density) { 13.dp.toSp() },
                                            color = if (isDark) Color.White.copy(alpha = 0.4f) else colorResource(
                                                Color2.color_0x66000000
                                            ),
                                            lineHeight = with(density) { 17.dp.toSp() }
                                        )
                                    }
                                }

                            } else {


                                // Items with equal contentType can reuse each other's
                                // compositions. Keying it by oneId limits reuse to items sharing
                                // that id.
                                items(
                                    list.size,
                                    contentType = { index ->
                                        list[index].oneId
                                    }
                                ) { index ->

                                    val rsVideoInfo = list[index]

                                    // index here is the list position, not the grid index, which
                                    // matches the index - 1 mapping used for the idle reports.
                                    VideoItem(
                                        rsVideoInfo,
                                        modifier = Modifier
                                            .height(241.dp)
                                            .fillMaxWidth()
                                            .clickable(
                                                interactionSource = null,
                                                indication = null
                                            ) {

                                                // A handler is built from the scope, context, item
                                                // and list index, then invoked right away on each
                                                // click.
                                                ContentClickHandler(scope, context, rsVideoInfo, index)()

                                            },
                                        index, viewModel,isDark = isDark
                                    )


                                }


                                // when (true) takes the first true branch: stateMoreDone wins over
                                // stateMoreLoading if both are set, and neither adds no footer.
                                when (true) {

                                    viewModel.stateMoreDone -> {
                                        item(span = { GridItemSpan(maxLineSpan) }) {
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(118.dp),
                                                contentAlignment = Alignment.Center,
                                            ) {
                                                Text(
                                                    text = "没有更多内容了",
                                                    fontSize = with(density) { 14.dp.toSp() },
                                                    color = if (isDark) Color.White.copy(alpha = 0.4f) else colorResource(
                                                        Color2.color_0x66000000
                                                    )
                                                )
                                            }
                                        }
                                    }

                                    viewModel.stateMoreLoading -> {
                                        item(span = { GridItemSpan(maxLineSpan) }) {
                                            // The loading footer is produced by
                                            // StrangerDetailSingletons.loadingItem, which receives
                                            // this item scope.
                                            StrangerDetailSingletons.loadingItem(this)
                                        }
                                    }

                                    else -> {}

                                }
                            }




                        }

                    }
                }
            }


        }





        // 顶部返回栏
        TopBar(viewModel, topBarAlphaState, isDark = isDark, backPressed = backPressed)
    }
}


/**
 * Paints the page background under the header: a 335dp image, a dark overlay when isDark, then a
 * weighted spacer filling the rest of headerHeight. Before the header is measured the height is
 * 0dp.
 */
@Composable
private fun HeaderBackground(headerHeight: MutableState<Dp>, isDark: Boolean) {
    Column(
        modifier = Modifier
            .background(
                if (isDark) Color.Black else Color.White
            )
            .fillMaxWidth()
            .height(headerHeight.value),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {

            Image(
                painter = painterResource(id = DrawableRes2.mine_page_header_bg),
                contentDescription = "header bg",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(335.dp),
                contentScale = ContentScale.FillBounds,
            )


            // In dark mode a 90% black layer covers the same 335dp area, muting the image.
            if (isDark) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(335.dp)
                        .background(Color.Black.copy(alpha = 0.9f))
                )
            }
        }

        // weight(1f) gives this spacer whatever height remains below the 335dp image within
        // headerHeight.
        Spacer(
            modifier = Modifier
                .background(
                    if (isDark) Color.Black else colorResource(
                        Color2.color_0xFFFFFFFF,
                    )
                )
                .fillMaxWidth()
                .weight(1f)
        )

    }


}


/**
 * Title row for the drama list: the video count on the left and a clickable sort label on the
 * right. sortState 1 shows the first label, and any other value shows the second.
 */
@Composable
fun DramaListTitleForActor(
    videosCount: Int,
    sortState: Int = 1,
    isDark: Boolean = false,
    sortClick: () -> Unit,
) {

    val scaling = LocalDensity.current
    // The 55dp height minus 24dp of top padding leaves 31dp for the text. Only the top corners are
    // rounded, so the row's top edge curves over the header background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height((55).dp)
            .background(
                if (isDark) Color.Black else Color.White,
                RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 24.dp,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp
                )
            )
            .padding(top = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) lets the count text take all width not used by the sort control.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            text = "${videosCount}部出演短剧",
            color = if (isDark) Color.White else Color.Black,
            fontSize = with(scaling) { 17.dp.toSp() },
            fontWeight = FontWeight.W500,
            textAlign = TextAlign.Start,
            lineHeight = with(scaling) { 20.dp.toSp() },
        )

        // Only the sort label and its icon are clickable, with no ripple or interaction source.
        Row(
            modifier = Modifier
                .padding(end = 16.dp)
                .clickable(
                    interactionSource = null,
                    indication = null
                ) {
                    sortClick()
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (sortState == 1) "最新" else "最热",
                color = if (isDark) Color.White.copy(alpha = 0.5f) else colorResource(
                    Color2.color_0x99000000
                ),
                fontSize = with(scaling) { 14.dp.toSp() },
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Start,
                lineHeight = with(scaling) { 20.dp.toSp() },

                )

            // The sort icon is tinted only in dark mode, and light mode draws the drawable's own
            // colors.
            Image(
                painter = painterResource(id = DrawableRes2.ic_actor_sort),
                contentDescription = "arrow sort",
                modifier = Modifier.size(16.dp),
                contentScale = ContentScale.FillBounds,
                colorFilter = if (isDark) ColorFilter.tint(Color.White.copy(alpha = 0.6f)) else null
            )

        }
    }
}

/**
 * The overlay bar drawn on top of the grid: a status-bar spacer, then a 56dp row with a back
 * button and, once actor info exists, the avatar and name.
 */
@Composable
private fun TopBar(
    viewModel: ActorDetailViewModel,
    topBarAlpha: MutableFloatState,
    isDark: Boolean,
    backPressed: () -> Unit
) {


    val density = LocalDensity.current
    val context = LocalContext.current


    // 状态栏高度
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }


    // Triples the scroll fraction and clamps it to 0..1, so the bar is fully opaque once a third
    // of the header is scrolled away. Example: 0.25 gives 0.75, and 0.5 gives 1.
    val alpha = (topBarAlpha.floatValue * 3f).coerceIn(0f, 1f)


    // Only the background alpha changes with scroll, so the back button stays visible at every
    // alpha.
    Column(
        modifier = Modifier
            .background(
                if (isDark) Color.Black.copy(alpha = alpha) else Color.White.copy(alpha = alpha)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(statusBarHeight)
        )



        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back icon keeps its own colors in light mode through Color.Unspecified and is
            // tinted white in dark mode.
            IconButton(
                onClick = backPressed,
                modifier = Modifier.size(40.dp)
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_back),
                    contentDescription = "back",
                    tint = if (isDark) Color.White else Color.Unspecified
                )
            }

            // The avatar and name fade in with the same alpha as the background and are not
            // composed at all while actorInfo is null.
            if (viewModel.actorInfo != null) {

                Row(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .alpha(alpha),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // RGB_565 stores no alpha and uses two bytes per pixel. A null URL becomes an
                    // empty string, and both loading and failure show the default user drawable.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(viewModel.actorInfo?.avatarUrl ?: "")
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .placeholder(DrawableRes2.ic_user_default)
                            .error(DrawableRes2.ic_user_default)
                            .build(),
                        contentDescription = "用户头像",
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.FillBounds
                    )


                    Spacer(modifier = Modifier.width(8.dp))


                    Text(
                        text = viewModel.actorInfo?.name ?: "",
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
 * One video card: a poster with a corner badge, a one-line title and a one-line rank or tag line.
 * It also registers an exposure listener with the view model.
 */
@SuppressLint("DefaultLocale")
@Composable
private fun VideoItem(
    vo: RecommendShortVideoVO, modifier: Modifier = Modifier, index: Int,
    model: ActorDetailViewModel,
    isDark: Boolean
) {

    val density = LocalDensity.current

    val context = LocalContext.current

    // Keyed on vo only, so the listener registered here keeps the index captured at registration
    // until vo changes. When the key changes or the card leaves composition, onDispose removes
    // that listener.
    DisposableEffect(vo) {

        // The listener is the track method bound to an action holding this card's index, model and
        // item, and it receives the lists passed to onScrollIdle.
        val listener: suspend (List<Int>) -> Unit = ContentExposeTrackAction(index, model, vo)::track

        model.addScrollIdleListener(listener)


        onDispose {
            model.removeScrollIdleListener(listener)
        }

    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The poster box gets its height from the width through a 0.7080745 ratio.
        // BoxWithConstraints exposes maxWidth and maxHeight for CornerBadge sizing.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.7080745f),
        ) {

            // Decoding is capped at 400×533 in RGB_565. The shape clip and placeholder background
            // keep the rounded tile visible before the image arrives.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(vo.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (isDark) colorResource(
                            Color2.color_0xFF1A1A1A,
                        ) else colorResource(Color2.color_0xFFF2F2F2)
                    ),
                contentScale = ContentScale.Crop
            )




            // The badge gets the item's badge URL, its upper-left label, a 12dp font in sp and the
            // poster box's bounds.
            CornerBadge(
                Modifier.align(Alignment.TopStart),
                vo.cornerBadgeUrl,
                vo.upperLeftCornerLabel,
                with(density) { 12.dp.toSp() },
                maxWidth, maxHeight
            )
        }



        Spacer(modifier = Modifier.height(8.dp))

        Text(
            modifier = Modifier.fillMaxWidth(),
            text = vo.title ?: "",
            color = if (isDark) Color.White else colorResource(Color2.color_0xFF000000),
            fontSize = with(density) { 15.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            lineHeight = with(density) { 19.dp.toSp() },
            )

        Spacer(modifier = Modifier.height(4.dp))

        // A rank line is used only when both rankType and currentRank are present. Otherwise up to
        // two tags are joined by single spaces, and a null or empty tag list gives an empty line.
        var tagsString = if (vo.shortPlayRankInfo?.rankType != null && vo.shortPlayRankInfo?.currentRank != null) {
            buildAnnotatedString {
                append(
                    "${vo.shortPlayRankInfo?.rankType ?: "榜单"} No.${
                        vo.shortPlayRankInfo?.currentRank
                            ?: 0
                    }"
                )
            }
        } else {
            buildAnnotatedString {
                val tagString = vo.tagList?.take(2) ?: listOf()
                if (tagString.isNotEmpty()) {
                    append(tagString.joinToString(separator = " "))
                } else {
                    append("")
                }
            }

        }

        // The color follows the same rank test: the rank color resource for a rank line, otherwise
        // a muted white in dark mode or a muted resource color in light mode.
        Text(
            modifier = Modifier.fillMaxSize(),
            text = tagsString,
            color = if (vo.shortPlayRankInfo?.rankType != null && vo.shortPlayRankInfo?.currentRank != null) colorResource(
                Color2.color_0xFFFF002A,
            ) else if (isDark) Color.White.copy(alpha = 0.5f) else colorResource(
                Color2.color_0x66000000,
            ),
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            )

    }
}
