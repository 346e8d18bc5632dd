/*
 * Renders the list of upvotes on the user's comments. UpvoteScreen picks between an offline view
 * and a pull-to-refresh list, UpvoteListView and buildUpvoteList lay out one row per view-model
 * item plus a footer, and UpvoteItem draws each row: the liker's avatar, name, time and the
 * content poster. All data comes from UpvoteViewModel: its items, its loading, network and
 * load-more flags, and its loadData, loadMoreData and markAsRead actions; the composables only
 * read these and call back. Clicks travel upward as lambdas, so UpvoteItem never navigates itself
 * and UpvoteScreen decides between opening playback, opening a profile or showing a toast. Dark
 * mode and identity-level display are read from RemoteConfigManager, and the pager's settled page
 * ties read marking to the tab at index 1.
 */
package app.upvote.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.biz_mainpage.main.stranger.StrangerActivity
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.UpvoteViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import app.homescreen.LottiePullToRefreshIndicator
import app.res.R
import app.config.RemoteConfigManager
import app.mainpage.view.NoNetworkScreen
import kotlinx.coroutines.launch

// region 点赞列表 Screen
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpvoteScreen(
    viewModel: UpvoteViewModel,
    pageState: PagerState
) {
    // The same loading state drives both the refresh indicator and the empty-state check below.
    val loading = viewModel.isLoading
    val context = LocalContext.current
    // Bound to this composition, so coroutines launched from avatar clicks are cancelled when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val isDarkMode = RemoteConfigManager.isHomeDarkMode

    // Pull to refresh
    val pullToRefreshState = rememberPullToRefreshState()

    // Offline takes priority over everything else, so neither the list nor the empty view is shown
    // while the network flag is false.
    if (!viewModel.isNetworkConnectedState.value) {
        // Its retry action calls the same loadData as pull-to-refresh, so both recovery paths go
        // through one loader.
        NoNetworkScreen(
            modifier = Modifier.fillMaxSize(),
            isDark = isDarkMode,
            onAction = viewModel::loadData
        )
    } else {
        // A refresh started by the user and one started by the view model both show the Lottie
        // indicator, because isRefreshing reads the view model's flag rather than local state.
        PullToRefreshBox(
            isRefreshing = loading.value,
            onRefresh = viewModel::loadData,
            modifier = Modifier.fillMaxSize(),
            state = pullToRefreshState,
            indicator = {
                LottiePullToRefreshIndicator(
                    state = pullToRefreshState,
                    isRefreshing = loading.value,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        ) {
            // With no items, nothing is drawn while a load is running, apart from the refresh
            // indicator; the empty message appears only once loading has finished, so it does not
            // flash during the first fetch.
            if (viewModel.items.isEmpty()) {
                if (!loading.value) {
                    MessageEmptyView("暂无点赞")
                }


            } else {
                // Navigation is decided here rather than in the row, so UpvoteItem stays free of
                // Activity and toast calls.
                UpvoteListView(
                    viewModel = viewModel,
                    pageState = pageState,
                    onUpvoteClick = { upvote ->
                        if (upvote.commentStatus == -2) {
                            // A commentStatus of -2 only shows a toast, and playback is not
                            // opened.
                            CustomToastUtil.showTop(context, "评论已被删除")
                        } else {
                            // A missing drama id becomes an empty string and a missing playOrder
                            // becomes episode 1, so startPlayDetail always receives non-null
                            // values; reviewId is passed through as it is.
                            val videoId = upvote.shortDramaOneId ?: ""
                            PlayDetailActivity.startPlayDetail(
                                context = context,
                                oneId = videoId,
                                playOrder = upvote.playOrder ?: 1,
                                reviewId = upvote.targetReviewId
                            )
                        }
                    },
                    onAvatarClick = { sourceUserId, userStatus ->
                        if (sourceUserId != null) {
                            // Launched before the status check, so the click is tracked whether or
                            // not the profile opens.
                            coroutineScope.launch(block = AvatarClickTrack())
                            // A null userStatus counts as 0, so users with an unknown status get
                            // the logged-off toast, just like users whose status is 0 or negative.
                            val status = userStatus ?: 0
                            if (status > 0) {
                                StrangerActivity.open(context, sourceUserId)
                            } else {
                                CustomToastUtil.showTop(context, R.string.user_logoff)
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Hosts the lazy list and connects it to read marking. It owns the LazyListState so that both the
 * list and VisibleMessageReadEffect observe the same scroll position.
 */
@Composable
fun UpvoteListView(
    viewModel: UpvoteViewModel,
    pageState: PagerState,
    onUpvoteClick: (MessageEntity) -> Unit,
    onAvatarClick: (Long?, Int?) -> Unit,
    modifier: Modifier = Modifier
) {

    val density = LocalDensity.current
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    // Created here instead of inside buildUpvoteList, because a LazyListScope extension cannot
    // remember state.
    val listState = rememberLazyListState()

    // 点赞列表所在页可见时才标记已读
    VisibleMessageReadEffect(
        listState = listState,
        pagerState = pageState,
        pageIndex = 1,
        items = viewModel.items,
        markAsRead = viewModel::markAsRead
    )

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState
    ) {
        // Density and dark mode are read in composable scope here and passed in, since the
        // LazyListScope builder itself is not composable.
        buildUpvoteList(
            viewModel = viewModel,
            pageState = pageState,
            onUpvoteClick = onUpvoteClick,
            onAvatarClick = onAvatarClick,
            density = density,
            isDarkMode = isDarkMode
        )
    }
}

/**
 * Emits one item per view-model entry, then at most one footer. The footer is the end-of-list text
 * when stateMoreDone is set, otherwise the loading icon while stateMoreLoading is set, otherwise
 * nothing. Items are keyed by index only.
 */
private fun LazyListScope.buildUpvoteList(
    viewModel: UpvoteViewModel,
    pageState: PagerState,
    onUpvoteClick: (MessageEntity) -> Unit,
    onAvatarClick: (Long?, Int?) -> Unit,
    density: Density,
    isDarkMode: Boolean
) {
    // 渲染点赞项
    items(viewModel.items.size) { i ->
        // 预加载更多页
        if (!viewModel.stateMoreDone && i >= viewModel.items.size - 3) {
            // Fires when any of the last three rows composes: with 20 items, rows 17, 18 and 19
            // each call it. It stops once stateMoreDone is set.
            viewModel.loadMoreData()
        }

        val upvote = viewModel.items[i]
        // Read for each row and used as a remember key in UpvoteItem, so read status is taken
        // again when the pager settles on or leaves page 1.
        val isSecondPage = pageState.settledPage == 1

        UpvoteItem(
            item = upvote,
            isSecondPage = isSecondPage,
            onClick = { onUpvoteClick(upvote) },
            onAvatarClick = {
                onAvatarClick(upvote.sourceUserId, upvote.userStatus)
            }
        )
    }

    // 底部提示
    if (viewModel.stateMoreDone) {
        // Fixed 137dp tall, which leaves room at the bottom of the list below the last row.
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(137.dp),
            ) {
                // Size and line height are converted from dp, so this text keeps the same pixel
                // size whatever the system font scale is.
                Text(
                    text = "没有更多内容了",
                    modifier = Modifier.align(alignment = Alignment.Center),
                    color = colorResource(if (isDarkMode) R.color.color_0x66FFFFFF else R.color.color_0x66000000),
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
        }
    } else {
        // 加载中指示器
        if (viewModel.stateMoreLoading) {
            item {
                Icon(
                    painter = painterResource(R.drawable.ic_refresh_loading),
                    contentDescription = stringResource(R.string.loading_more),
                )
            }
        }
    }
}

// endregion

// region 单条点赞 Composable

@Composable
fun UpvoteItem(
    item: MessageEntity,
    isSecondPage: Boolean,
    onClick: () -> Unit,
    onAvatarClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Used to convert dp to sp for all text in the row, and to convert dp to px for the poster's
    // corner radius.
    val density = LocalDensity.current

    // Remembered for each row, so the ripple state survives recomposition of that row.
    val interactionSource = remember { MutableInteractionSource() }

    // 计算是否已读
    val isRead = remember(item.id, isSecondPage) { item.status == 0 }

    val isDarkMode = RemoteConfigManager.isHomeDarkMode

    // When this flag is on, the name gets a level colour and badge and the avatar frame is hidden.
    // When it is off, the name uses the plain text colour and the frame is drawn.
    val isShowIdentifyLevel = RemoteConfigManager.isShowIdentifyLevel()

    val color = if (isDarkMode) Color.White else Color.Black

    // Levels 2, 3 and 4 or above each get their own colour for dark and light mode. A null level
    // or a level below 2 falls back to the plain text colour; for example, level 7 takes the
    // 4-or-above branch.
    val color2 = if (isShowIdentifyLevel) {
        when (val level = item.sourceIdentifyLevel) {
            2 -> Color(if (isDarkMode) 0xFFED8B61 else 0xFF954421)
            3 -> Color(if (isDarkMode) 0xFFA3BEF0 else 0xFF424F66)
            else -> if (level != null && level >= 4) Color(if (isDarkMode) 0xFFF2C874 else 0xFF996600) else color
        }
    } else {
        color
    }

    // Follows the same level bands as color2. It is null for a null level or a level below 2,
    // which also hides the badge.
    val vLevelIcon = if (isShowIdentifyLevel) {
        when (val level = item.sourceIdentifyLevel) {
            2 -> R.drawable.user_level_suffix1_large
            3 -> R.drawable.user_level_suffix2_large
            else -> if (level != null && level >= 4) R.drawable.user_level_suffix3_large else null
        }
    } else {
        null
    }

    // Shared by the action label and the timestamp, so both secondary lines change colour
    // together.
    val item_bottom_line_color = if (isDarkMode) R.color.color_0x99FFFFFF else R.color.color_0x66000000
    val select_bg_color = if (isDarkMode) R.color.color_0x1AFFFFFF else R.color.color_0x0A000000
    val item_ripple_color = if (isDarkMode) R.color.color_0x1AFFFFFF else R.color.color_0x0D000000

    // The background uses isRead, which is true when item.status is 0. When isRead is false, the
    // background is the solid mode colour (black or white); when it is true, it is the translucent
    // select colour. The same flag also decides whether the red dot over the avatar is drawn.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = if (!isRead) (if (isDarkMode) Color.Black else Color.White) else colorResource(select_bg_color)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    color = colorResource(item_ripple_color)
                ),
                onClick = onClick
            )
    ) {
        // The start padding is smaller than the end padding, because the 66dp avatar box already
        // has 7dp of margin around the 52dp image.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 9.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 左侧内容区域（头像 + 文本）
            Row(
                modifier = Modifier
                    .weight(1f),
                verticalAlignment = Alignment.Top
            ) {
                // 用户头像 + 挂件
                Box(
                    modifier = Modifier
                        .size(66.dp)
                        .align(Alignment.CenterVertically)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onAvatarClick
                        )
                ) {
                    // 头像
                    AsyncImage(
                        model = coil.request.ImageRequest.Builder(LocalContext.current)
                            .data(item.sourceUserIcon)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .placeholder(R.drawable.ic_user_default)
                            .error(R.drawable.ic_user_default)
                            .build(),
                        contentDescription = "用户头像",
                        modifier = Modifier
                            .size(52.dp)
                            .clip(CircleShape)
                            .align(Alignment.Center),
                        contentScale = ContentScale.FillBounds
                    )

                    // 头像挂件（居中，覆盖在头像上）
                    if (!RemoteConfigManager.isShowIdentifyLevel()) {
                        // Fills the whole 66dp box, so the frame extends beyond the 52dp circular
                        // avatar. A missing frame URL becomes an empty string, and the request is
                        // built anyway.
                        AsyncImage(
                            model = coil.request.ImageRequest.Builder(LocalContext.current)
                                .data(item.sourceAvatarFrame ?: "")
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build(),
                            contentDescription = "icon",
                            modifier = Modifier
                                .fillMaxSize()
                                .align(Alignment.Center),
                            contentScale = ContentScale.FillBounds
                        )
                    }

                    // 小红点
                    if (isRead) {

                        // 位于右上角
                        MessageRedDot(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                        )
                    }

                    // 认证标签 V 标签（头像右下角）
                    if (item.sourceIdentifyType == 1) { // V 标签
                        // Shown for sourceIdentifyType 1, independent of the identify-level flag.
                        // The 6dp padding pulls the badge inward from the box's bottom-right
                        // corner.
                        Image(
                            painter = painterResource(R.drawable.v_logo),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(bottom = 6.dp, end = 6.dp)
                                .align(Alignment.BottomEnd)
                                .size(17.dp)
                                .border(1.dp, Color.White, CircleShape),
                            contentScale = ContentScale.Inside
                        )
                    }

                }


                Spacer(modifier = Modifier.width(10.dp))

                // 消息内容
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically)

                ) {

                    if (item.sourceUserName != null) {
                        // The name takes weight 1f, so a long name is ellipsised before it can
                        // push the level badge out of the row.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {

                            Text(
                                text = item.sourceUserName!!,
                                fontSize = with(density) { 16.dp.toSp() },
                                fontWeight = FontWeight.Normal,
                                fontFamily = FontFamily.SansSerif,
                                color = color2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier
                                    .weight(1f)
                            )

                            // When vLevelIcon is non-null, the level is already known to be 2 or
                            // more, so the ?: 1 fallback passed as level below does not come into
                            // play.
                            vLevelIcon?.let {
                                MessageIdentifyLevelBadgeIcon(
                                    modifier = Modifier.padding(start = 2.dp),
                                    level = item.sourceIdentifyLevel ?: 1,
                                    iconRes = it
                                )
                            }
                        }
                    }


                    Text(
                        text = "赞了你的评论",
                        fontSize = with(density) { 12.dp.toSp() },
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily.SansSerif,
                        color = colorResource(item_bottom_line_color),
                    )

                    Spacer(modifier = Modifier.height(4.dp))

                    val createTimeMillis = item.createTime;
                    // Null and non-positive timestamps produce no time line; the 4dp spacer above
                    // is kept either way.
                    if (createTimeMillis != null && createTimeMillis > 0L) {
                        Text(
                            text = FormatUtils.formatDate(
                                FormatUtils.DATE_12,
                                createTimeMillis,
                            ),
                            fontSize = with(density) { 12.dp.toSp() },
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily.SansSerif,
                            color = colorResource(item_bottom_line_color),
                        )
                    }

                }
            }


            // The left Row has weight 1f, so this spacer and the fixed 37 by 52dp poster are
            // measured first and the text column takes what is left.
            Spacer(modifier = Modifier.width(16.dp))

            // The corner radius is converted to pixels for Coil; at a density of 3, 4dp becomes
            // 12px. RGB_565 decodes at 2 bytes per pixel instead of 4 and drops alpha, like the
            // avatar requests.
            AsyncImage(
                model = coil.request.ImageRequest.Builder(LocalContext.current)
                    .data(item.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .transformations(RoundedCornersTransformation(with(density) { 4.dp.toPx() }))
                    .placeholder(R.drawable.ic_user_default)
                    .build(),
                contentDescription = "内容封面",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .width(37.dp)
                    .height(52.dp),
                contentScale = ContentScale.Fit
            )

        }
    }
}

// endregion
