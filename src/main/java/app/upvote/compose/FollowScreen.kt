/*
 * Renders a message tab of follow events: one row per user who followed, each with a follow-back
 * toggle. FollowScreen shows one of three things based on FollowViewModel's network, loading and
 * item state: a no-network view, a pull-to-refresh list, or an empty view. FollowListView lays out
 * the rows in a LazyColumn, asks for the next page as rows near the end, adds a footer, and passes
 * its list and pager states to VisibleMessageReadEffect so visible rows can be marked read.
 * FollowItem draws one MessageEntity and sends its taps to StrangerActivity and to
 * viewModel.followUser.
 */
package app.upvote.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.config.RemoteConfigManager
import app.mainpage.view.NoNetworkScreen
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.biz_mainpage.main.stranger.StrangerActivity
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.FollowViewModel

/**
 * Draws one follow row from item and reads nothing else from the list. isCurrentPage is used only
 * as a remember key for the unread highlight. isDarkMode selects every colour in the row.
 */
@Composable
fun FollowItem(
    viewModel: FollowViewModel,
    item: MessageEntity,
    isCurrentPage: Boolean,
    isDarkMode: Boolean
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val interactionSource = remember { MutableInteractionSource() }
    // The remote config flag is read again on each recomposition. It decides both the level badge
    // and the name tint, and a second read further down decides whether the avatar frame is drawn.
    val showIdentifyLevel = RemoteConfigManager.instance.isShowIdentifyLevel()
    // Levels map as 2 to suffix1, 3 to suffix2, and 4 or more to suffix3. A null level counts as 1
    // in the last test, so null, 1 or lower shows no badge. For example, level 7 gives
    // suffix3_large.
    val numIdentifyIcon = if (showIdentifyLevel) {
        when {
            (item.sourceIdentifyLevel == 2) -> DrawableRes2.user_level_suffix1_large
            (item.sourceIdentifyLevel == 3) -> DrawableRes2.user_level_suffix2_large
            (item.sourceIdentifyLevel ?: 1) >= 4 -> DrawableRes2.user_level_suffix3_large
            else -> null
        }
    } else {
        null
    }
    // Computed only when isCurrentPage or item.id changes. If item.status changes while both keys
    // stay the same, the old highlight is kept until the pager settles on another page or the id
    // changes.
    val isUnread = remember(isCurrentPage, item.id) { item.status == 0 }
    // Uses the same level ranges as the badge. A null level is read as 1, which matches neither 2
    // nor 3 nor at least 4, so it falls to the plain white or black case.
    val nameColor = if (showIdentifyLevel) {
        when {
            (item.sourceIdentifyLevel ?: 1) == 2 -> if (isDarkMode) Color(
                0xFFED8B61
            ) else Color(
                0xFF954421
            )

            item.sourceIdentifyLevel == 3 -> if (isDarkMode) Color(
                0xFFA3BEF0
            ) else Color(
                0xFF424F66
            )

            (item.sourceIdentifyLevel
                ?: 1) >= 4 -> if (isDarkMode) Color(
                0xFFF2C874
            ) else Color(
                0xFF996600
            )

            else -> if (isDarkMode)
                Color.White
            else
                Color.Black
        }
    } else {
        if (isDarkMode)
            Color.White
        else
            Color.Black
    }
    // These colours are resolved from resources on every composition. The unread background and
    // the ripple use the same resource pair.
    val subTitleColor = colorResource(if (isDarkMode) Color2.color_0xCCFFFFFF else Color2.color_0xCC000000)
    val createTimeColor = colorResource(if (isDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x4D000000)
    val unreadBgColor = colorResource(if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x0A000000)
    val rippleColor = colorResource(if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x0A000000)
    val followActionBgColor = if (isDarkMode) colorResource(Color2.color_262626) else Color.White
    val followActionTextColor = if (isDarkMode) Color.White.copy(alpha = 0.82f) else colorResource(Color2.color_0x66000000)
    // Follow status 2 and 4 count as already followed
    val isFollow = remember(viewModel.refreshState, item) {
        mutableStateOf(item.followStatus == 2 || item.followStatus == 4)
    }
    // The row background shows the highlight only while isUnread holds. Tapping the row opens the
    // sender's profile with false as the last argument, while tapping the avatar passes true. The
    // avatar's own clickable receives taps inside its bounds.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = if (isUnread) unreadBgColor else if (isDarkMode) Color.Black else Color.White
            )
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    color = rippleColor
                )
            ) {
                // If sourceUserId is null, the tap does nothing. A null userStatus is passed on as
                // 0.
                item.sourceUserId?.let {
                    StrangerActivity.openFromContent(
                        context,
                        it.toLong(),
                        item.userStatus ?: 0,
                        false
                    )
                }
            }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 9.dp,
                    top = 16.dp,
                    end = 16.dp,
                    bottom = 16.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The 66dp box holds a 52dp avatar in its centre, which leaves a 7dp margin on each
            // side for the full-size frame and the corner badge.
            Box(
                modifier = Modifier
                    .size(66.dp)
                    .align(alignment = Alignment.CenterVertically)
            ) {
                // RGB_565 stores each pixel in two bytes with no alpha channel, and the circular
                // shape comes from the clip modifier. Both the loading and the failure states show
                // the default user icon.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(item.sourceUserIcon)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .placeholder(DrawableRes2.ic_user_default)
                        .error(DrawableRes2.ic_user_default)
                        .build(),
                    contentDescription = "用户头像",
                    modifier = Modifier
                        .size(52.dp)
                        .clip(CircleShape)
                        .align(Alignment.Center)
                        .clickable {
                            item.sourceUserId?.let {
                                StrangerActivity.openFromContent(
                                    context,
                                    it.toLong(),
                                    item.userStatus ?: 0,
                                    true
                                )
                            }
                        },
                    contentScale = ContentScale.FillBounds
                )
                // The frame is drawn only when identify levels are hidden, so a row shows either a
                // frame or a level badge, never both. It fills the whole 66dp box on top of the
                // avatar.
                if (!RemoteConfigManager.instance.isShowIdentifyLevel()) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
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
                // Only identify type 1 draws the verified badge. Any other value, null included,
                // draws nothing. The badge is 17dp with a 1dp white ring, inset 6dp from the
                // bottom-end corner.
                when (item.sourceIdentifyType) {
                    1 -> {
                        Image(
                            painter = painterResource(id = DrawableRes2.v_logo),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(
                                    end = 6.dp,
                                    bottom = 6.dp
                                )
                                .size(17.dp)
                                .border(BorderStroke(1.dp, Color.White), CircleShape)
                                .align(alignment = Alignment.BottomEnd),
                            contentScale = ContentScale.Inside,


                            )
                    }
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the text column all the width left between the avatar box and the
            // fixed 78dp button, so long text is cut short instead of pushing the button out.
            Column(
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight with fill = false lets the name shrink to leave room for the badge
                    // without stretching when it is short. A null name shows the user_logoff
                    // string. Sizes go through dp.toSp, so the user's font scale cancels out and
                    // text keeps its dp size.
                    Text(
                        text = item.sourceUserName ?: stringResource(id = Strings.user_logoff),
                        modifier = Modifier.weight(1f, fill = false),
                        color = nameColor,
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.SansSerif,
                        lineHeight = with(density) { 21.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Present only when levels are shown and the level is 2 or more. The level
                    // passed in falls back to 1 when null.
                    numIdentifyIcon?.let {
                        MessageIdentifyLevelBadgeIcon(
                            level = item.sourceIdentifyLevel ?: 1,
                            iconRes = it,
                            modifier = Modifier
                                .padding(start = 2.dp)
                                .align(alignment = Alignment.CenterVertically),

                            )
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                // A null targetContent falls back to the fixed literal.
                Text(
                    text = item.targetContent ?: "关注了你",
                    color = subTitleColor,
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.SansSerif,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The time line appears only for a non-null, positive createTime. When it is
                // hidden, the 4dp spacer above still takes space.
                item.createTime?.takeIf { it > 0 }?.let {
                    Text(
                        text = FormatUtils.formatDate(FormatUtils.DATE_12, it),
                        color = createTimeColor,
                        fontSize = with(density) { 12.dp.toSp() },
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.SansSerif
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The button has a fixed 78 by 36dp size. A tap asks for the opposite of the current
            // flag, so a followed row requests an unfollow. The background switches between the
            // followed colour and the accent colour.
            Box(
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .width(78.dp)
                    .height(36.dp)
                    .clickable {
                        viewModel.followUser(item, !isFollow.value)
                    }
                    .background(
                        color = if (isFollow.value)
                                    followActionBgColor
                                  else
                                    colorResource(Color2.color_0xFFFF002B),
                        shape = RoundedCornerShape(8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label and its colour follow the same isFollow flag as the background, so
                    // all three change together.
                    Text(
                        text = if (isFollow.value) "已关注" else "回关",
                        modifier = Modifier,
                        color = if (isFollow.value) followActionTextColor else colorResource(Color2.color_0xFFFFFFFF),
                        fontSize = with(density) { 14.dp.toSp() },
                        fontWeight = FontWeight(520),
                        textAlign = TextAlign.Center,
                        lineHeight = with(density) { 14.dp.toSp() }
                    )
                }
            }
        }
    }
}

/**
 * Page index 2 appears both in the read effect and in isCurrentPage, and it must match this tab's
 * position in pageState.
 */
@Composable
fun FollowListView(
    viewModel: FollowViewModel,
    pageState: PagerState
) {
    val formatter = LocalDensity.current
    // Dark mode comes from remote config, not from the system theme, and is passed down to every
    // row.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    val gridState = rememberLazyListState()
    // Gets the list and pager states so it can work out which rows are on screen while page 2 is
    // shown. It marks them read through viewModel.markAsRead.
    VisibleMessageReadEffect(
        listState = gridState,
        pagerState = pageState,
        pageIndex = 2,
        items = viewModel.items,
        markAsRead = viewModel::markAsRead
    )
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = gridState
    ) {
        // The item count is read from viewModel.items, so the list follows changes to that
        // collection.
        items(viewModel.items.size) { index ->
            // Request the next page when the list gets close to its end
            if (viewModel.stateMoreDone.not() && (index >= viewModel.items.size - 3)) {
                viewModel.loadMoreData()
            }
            val item = viewModel.items[index]
            FollowItem(
                viewModel = viewModel,
                item = item,
                isCurrentPage = pageState.settledPage == 2,
                isDarkMode = isDarkMode
            )
        }
        // After the last page, a 137dp end-of-list message is added. While a page is loading, the
        // shared loading item is shown instead. Otherwise no footer appears.
        if (viewModel.stateMoreDone) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(137.dp)
                ) {
                    Text(
                        modifier = Modifier.align(alignment = Alignment.Center),
                        text = "没有更多内容了",
                        color = if (!isDarkMode) {
                            colorResource(id = Color2.color_0x66000000)
                        } else {
                            colorResource(id = Color2.color_0x66FFFFFF)
                        },
                        fontSize = with(formatter) { 13.dp.toSp() },
                        lineHeight = with(formatter) { 17.dp.toSp() }
                    )
                }
            }
        } else if (viewModel.stateMoreLoading) {
            item(content = LoadingItemSingletons.loadingItemLambda)
        }
    }
}

/**
 * Chooses what the follow tab shows from the view model's state. Both retry and pull-to-refresh
 * call the same viewModel.loadData.
 */
@Composable
fun FollowScreen(
    viewModel: FollowViewModel,
    pageState: PagerState
) {
    // isLoading is kept as a State and read through .value, so the refresh box, its indicator and
    // the empty check all read the current value.
    val isLoading = viewModel.isLoading
    val refreshState = rememberPullToRefreshState()
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    val isNetworkConnected by viewModel.isNetworkConnectedState
    // With no network, the whole tab is replaced by NoNetworkScreen, and its retry action reloads
    // the data.
    if (isNetworkConnected.not()) {
        NoNetworkScreen(
            modifier = Modifier.fillMaxSize(),
            isDark = isDarkMode
        ) {
            viewModel.loadData()
        }
    } else {
        // isRefreshing and the indicator both read isLoading, so the spinner stays while loading
        // is in progress, whether a pull or another caller started it.
        PullToRefreshBox(
            isRefreshing = isLoading.value,
            onRefresh = {
                viewModel.loadData()
            },
            modifier = Modifier.fillMaxSize(),
            state = refreshState,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = refreshState,
                    isRefreshing = isLoading.value,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = if (isDarkMode) Color.Black else Color.White,
                    color = colorResource(Color2.color_0xFFFF002A)
                )
            }
        ) {
            // An empty list shows only the refresh indicator while loading. The empty view appears
            // only after loading ends with no items.
            if (viewModel.items.isNotEmpty()) {
                FollowListView(viewModel, pageState)
            } else {
                if (!isLoading.value) {
                    MessageEmptyView(
                        content = "暂无新增关注"
                    )
                }
            }
        }
    }
}
