/*
 * Renders the notification-centre list inside a pager page and routes taps on its cards.
 * NotificationScreen uses the view model's network, loading and item state to choose one of four
 * views: a no-network page, a pull-to-refresh list, an empty view or a bare indicator.
 * NotificationListView lays out the cards, asks the view model for more items as the user nears
 * the end, and adds a footer for the loading or finished state. Each NotificationItem draws one
 * MessageEntity, collapses long text to four lines, and on a tap hands the entity to
 * routeNotificationClick, which opens a play-detail screen, an in-app web page, an internal route
 * or a system view intent. Internal routes that target the notification tabs call back into the
 * card, which scrolls the shared PagerState, while link ranges in the body become clickable spans
 * that open a web page through openCommunityGuidelines.
 */
package app.upvote.compose

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.LinkItem
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.biz_account.view.WebViewActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.NotificationViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.webview.WebActivity
import app.homescreen.LottiePullToRefreshIndicator
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.Strings
import app.mainpage.view.NoNetworkScreen
import kotlinx.coroutines.launch

/**
 * 通知中心页
 */

/**
 * 点击通知卡片整体的跳转优先级：
 *   1. shortDramaOneId 存在 → 跳 PlayDetailActivity
 *   2. 否则 messageDeeplink 存在：
 *        - http/https  → WebActivity
 *        - 其他 scheme → routeInternalDeeplink，未处理时系统 ACTION_VIEW 兜底
 */
private fun routeNotificationClick(
    context: Context,
    item: MessageEntity,
    onRequestSwitchTab: (Int) -> Unit,
) {
    val dramaId = item.shortDramaOneId
    val deeplink = item.messageDeeplink
    if (!dramaId.isNullOrEmpty()) {
        // 跳电影播放详情页
        PlayDetailActivity.startPlayDetail(
            context = context,
            oneId = dramaId,
            source = "notification_center",
            playOrder = item.playOrder,
        )
        // Returning here keeps a card that has both a drama id and a deeplink from also opening
        // the deeplink.
        return
    }
    if (!deeplink.isNullOrEmpty()) {
        // http/https：应用内 WebActivity 打开
        if (isHttpUrl(deeplink)) {
            WebActivity.start(context, deeplink, "")
            return
        }
        // 内部 APP scheme：duohua/shiqu → 解析域名 + query 跳对应页面/Tab
        if (routeInternalDeeplink(context, deeplink, onRequestSwitchTab)) return
        // 其它 scheme：ACTION_VIEW 兜底
        try {
            // Reached for any non-http scheme that routeInternalDeeplink declines, including an
            // app scheme with an unknown host or an out-of-range tab, such as a Main link with
            // tab=7. The new-task flag lets the start work when context is not an Activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            // Any failure, such as no app handling the URI, is only logged, so the tap then has no
            // visible effect.
            Log.w("NotificationScreen", "open deeplink failed: $deeplink", e)
        }
    }
}

/**
 * Compares the parsed scheme in lower case, so an upper-case HTTPS link counts as web; a string
 * with no scheme gives null and therefore false.
 */
private fun isHttpUrl(s: String): Boolean {
    val scheme = runCatching { Uri.parse(s).scheme }.getOrNull()?.lowercase()
    return scheme == "http" || scheme == "https"
}

// APP scheme → 内部路由映射
private val deepLinkSchemes: Set<String> = setOf("duohua", "shiqu")

/**
 * 解析内部 APP scheme deeplink 并跳转。
 * 支持的域名：HotList、SearchRecommend、Main（landingpage=message 时切换通知中心 Tab，
 * 否则按 tab 打开 MainActivity，或按 keyword 打开搜索页）。
 *
 * @return 是否已处理
 */
private fun routeInternalDeeplink(
    context: Context,
    deeplink: String,
    onRequestSwitchTab: (Int) -> Unit,
): Boolean {
    // Each rejection returns false rather than throwing, so routeNotificationClick goes on to its
    // ACTION_VIEW fallback.
    val uri = runCatching { Uri.parse(deeplink) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase() ?: return false
    // Only the schemes in deepLinkSchemes are handled; the scheme is lowercased first, and the
    // host checks below also ignore case.
    if (scheme !in deepLinkSchemes) return false
    val host = uri.host ?: return false
    return try {
        when {
            host.equals("HotList", ignoreCase = true) -> {
                HotListActivity.start(context)
                true
            }
            host.equals("SearchRecommend", ignoreCase = true) -> {
                SearchRecommendActivity.launch(context)
                true
            }
            host.equals("Main", ignoreCase = true) -> {
                // landingpage=message keeps the user on this screen and moves the pager: tab=like
                // goes to page 1, reply to page 0 and favorite to page 2. Any other tab value
                // returns false, and the caller then tries ACTION_VIEW.
                when (uri.getQueryParameter("landingpage")) {
                    "message" -> {
                        when (uri.getQueryParameter("tab")) {
                            "like" -> {
                                onRequestSwitchTab(1)
                                true
                            }
                            "reply" -> {
                                onRequestSwitchTab(0)
                                true
                            }
                            "favorite" -> {
                                onRequestSwitchTab(2)
                                true
                            }
                            else -> false
                        }
                    }
                    else -> if (uri.getQueryParameter("tab") != null) {
                        // A tab parameter that is present but not an integer from 0 to 3 is not
                        // handled, so tab=4 and tab=abc both return false. A valid index starts
                        // the main activity by class name, with the index in extra_tab_index.
                        val tabIndex = uri.getQueryParameter("tab")?.toIntOrNull()
                        if (tabIndex != null && tabIndex in 0..3) {
                            val intent = Intent().apply {
                                setClassName(
                                    context.packageName,
                                    "com.torrerex.storyline.MainActivity",
                                )
                                putExtra("extra_tab_index", tabIndex)
                            }
                            context.startActivity(intent)
                            true
                        } else {
                            false
                        }
                    } else {
                        // With neither landingpage=message nor a tab parameter, the Main host
                        // opens the search page with the keyword, or with an empty keyword when
                        // none is given.
                        val keyword = uri.getQueryParameter("keyword") ?: ""
                        SearchRecommendActivity.launch(context, keyword = keyword, isFromMine = true)
                        true
                    }
                }
            }
            else -> false
        }
    } catch (e: Throwable) {
        // Failures from starting an activity are caught here, logged, and reported as unhandled,
        // so they do not propagate out of the tap handler.
        Log.w("NotificationScreen", "route internal deeplink failed: $deeplink", e)
        false
    }
}

/** 打开正文链接，链接为空时打开社区公约页 */
private fun openCommunityGuidelines(context: Context, url: String) {
    // The title always comes from the community-convention string resource, whatever link was
    // tapped; a blank url falls back to a fixed guidelines page.
    val title = context.getString(Strings.community_convention)
    val openUrl = url.ifBlank { "https://h5.example/community-guidelines" }
    WebViewActivity.start(context, title, openUrl)
}

/** 通知列表页：断网时显示断网页，否则显示可下拉刷新的通知列表 */
@Composable
fun NotificationScreen(
    viewModel: NotificationViewModel,
    pageState: PagerState,
) {
    // isLoading drives the pull indicator and also decides whether an empty list shows the empty
    // text or nothing but the indicator.
    val isRefreshing by viewModel.isLoading
    val darkMode = RemoteConfigManager.instance.isHomeDarkMode
    val pullToRefreshState = rememberPullToRefreshState()

    // 无网络下优先展示断网空白页，不先静默拉取数据。
    if (!viewModel.isNetworkConnectedState.value) {
        // The retry action reloads data; the screen swaps to the list only when the view model's
        // connectivity state turns true, because that state is read here during composition.
        NoNetworkScreen(
            modifier = Modifier.fillMaxSize(),
            isDark = darkMode,
            onAction = { viewModel.loadData() },
        )
    } else {
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.loadData() },
            modifier = Modifier.fillMaxSize(),
            state = pullToRefreshState,
            // Lottie
            indicator = {
                LottiePullToRefreshIndicator(
                    state = pullToRefreshState,
                    isRefreshing = isRefreshing,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            },
        ) {
            // When items exist, the list stays visible even during a refresh. With no items, the
            // empty text appears only after loading stops, so a first load shows just the Lottie
            // indicator.
            when {
                viewModel.items.isNotEmpty() -> {
                    NotificationListView(viewModel = viewModel, pageState = pageState)
                }
                !isRefreshing -> {
                    MessageEmptyView("暂无通知")
                }
                // isRefreshing && items.isEmpty() → 显示 indicator
            }
        }
    }

    // 通知未读数变化且大于 0 时清除整页未读
    LaunchedEffect(MessageUtil.instance.messageCount.intValue) {
        // The effect restarts whenever the shared unread count changes, and it clears the page's
        // unread state only for a positive count; a drop to zero triggers nothing.
        if (MessageUtil.instance.messageCount.intValue > 0) {
            viewModel.clearWholePageUnread(3)
        }
    }
}

// 列表
@Composable
fun NotificationListView(
    viewModel: NotificationViewModel,
    pageState: PagerState,
    modifier: Modifier = Modifier,
) {
    // Font sizes below are written in dp and converted to sp through this density, which divides
    // by the font scale, so the text keeps a fixed size whatever the system text setting.
    val density = LocalDensity.current
    // 读取 darkMode 开关
    val darkMode = RemoteConfigManager.instance.isHomeDarkMode

    LazyColumn(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(viewModel.items.size) { index ->
            // 距列表末尾 3 条时触发加载更多
            if (!viewModel.stateMoreDone && index >= viewModel.items.size - 3) {
                // Composing any of the last three rows calls loadMoreData; with 10 items that is
                // rows 7, 8 and 9. With fewer than 3 items, size minus 3 is negative and every row
                // qualifies.
                viewModel.loadMoreData()
            }
            NotificationItem(item = viewModel.items[index], pageState = pageState, darkMode = darkMode)
        }

        // 底部状态
        if (viewModel.stateMoreDone) {
            // The finished footer is checked first, so at most one footer row is added; the
            // spinner appears only while more items are loading and the end has not been reached.
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().height(77.dp),
                ) {
                    val textMuted = if (darkMode) colorResource(Color2.color_0x66FFFFFF) else colorResource(Color2.color_0x66000000)
                    Text(
                        text = "没有更多内容了",
                        modifier = Modifier.align(Alignment.Center),
                        fontSize = with(density) { 13.dp.toSp() },
                        color = textMuted,
                    )
                }
            }
        } else if (viewModel.stateMoreLoading) {
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner colour follows the same remote-config dark-mode switch as the
                    // rest of the list.
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = if (RemoteConfigManager.instance.isHomeDarkMode) colorResource(Color2.color_0x99FFFFFF) else colorResource(Color2.color_0x99000000),
                    )
                }
            }
        }
    }
}

// ─── NotificationItem ───────────────────────────────────────────

@Composable
fun NotificationItem(
    item: MessageEntity,
    pageState: PagerState? = null,
    darkMode: Boolean,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }

    val cellBg = if (darkMode) {
        Color(0xFF1A1A1A)
    } else {
        colorResource(Color2.color_0xFFFFFFFF)
    }
    val titleColor = if (darkMode) Color.White else Color.Black
    val timeColor = if (darkMode) {
        colorResource(Color2.color_0x80FFFFFF)
    } else {
        colorResource(Color2.color_0x4D000000)
    }

    // ─── 展开/折叠状态 ───
    var isExpanded by remember(item) { mutableStateOf(false) }
    // These flags are keyed on item, so a composition slot that receives a different entity starts
    // collapsed and measures its text again.
    var contentOverflows by remember(item) { mutableStateOf(false) }
    // overflowMeasured freezes contentOverflows after the first layout. Without it, the later
    // four-line layout would report at most four lines, set contentOverflows to false and remove
    // the collapse again.
    var overflowMeasured by remember(item) { mutableStateOf(false) }

    // 链接颜色始终 #3A5EA6（不随深色变）
    val linkColor = colorResource(Color2.color_0xFF3A5EA6)

    // A null body is treated as empty text, so NotificationContentText still lays out and reports
    // a line count.
    val content = item.sourceContent ?: ""
    val hasPic = !item.messagePicUrl.isNullOrEmpty()
    // deepLinkIsClick == 1 才可点击
    val isDeepClickable = item.deepLinkIsClick == 1

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(cellBg),
    ) {
        Column(
            modifier = (if (isDeepClickable) {
                // Only cards with deepLinkIsClick equal to 1 get this click modifier, which has no
                // ripple. The tab-switch callback scrolls the pager when one was given and does
                // nothing otherwise, as in the preview.
                Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    routeNotificationClick(
                        context = context,
                        item = item,
                        onRequestSwitchTab = { index ->
                            if (pageState != null) {
                                // animateScrollToPage suspends, so it runs in the
                                // composition-bound scope, which is cancelled if the card leaves
                                // composition.
                                scope.launch { pageState.animateScrollToPage(index) }
                            }
                        },
                    )
                }
            } else Modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 卡片头图
            if (hasPic) {
                AsyncImage(
                    model = remember(item.messagePicUrl) {
                        ImageRequest.Builder(context)
                            .data(item.messagePicUrl)
                            .crossfade(true)
                            .build()
                    },
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(146.dp)
                        .clip(
                            RoundedCornerShape(
                                topStart = 12.dp,
                                topEnd = 12.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp,
                            ),
                        ),
                    contentScale = ContentScale.FillBounds,
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.sourceUserName ?: "",
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.SansSerif,
                    color = titleColor,
                )

                if (item.createTime != null) {
                    // createTime is read again with !! after the null check, converted to Long and
                    // formatted with the DATE_12 pattern.
                    Text(
                        text = FormatUtils.formatDate(FormatUtils.DATE_12, item.createTime!!.toLong()),
                        fontSize = with(density) { 12.dp.toSp() },
                        fontFamily = FontFamily.SansSerif,
                        color = timeColor,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }

                // 正文（动态颜色 + 可点击 + 折叠/展开）
                val maxLines = if (isExpanded || !contentOverflows) Int.MAX_VALUE else 4
                // maxLines stays unlimited until overflow is known and again after expanding, so
                // the first layout reports the full line count. For example, a six-line body
                // measures 6, sets contentOverflows, and the next layout clips it to 4 lines with
                // an ellipsis.
                NotificationContentText(
                    content = content,
                    linkList = item.linkList,
                    color = linkColor,
                    onLinkClick = { url -> openCommunityGuidelines(context, url) },
                    modifier = Modifier.padding(top = 8.dp),
                    maxLines = maxLines,
                    onTextLayout = { result ->
                        if (!overflowMeasured) {
                            contentOverflows = result.lineCount > 4
                            overflowMeasured = true
                        }
                    },
                    darkMode = darkMode,
                )

                // 展开/折叠按钮
                if (contentOverflows) {
                    // The toggle exists only when the measured body ran past four lines; flipping
                    // isExpanded switches maxLines between 4 and unlimited.
                    Text(
                        text = if (isExpanded) "收起" else "展开详情",
                        fontSize = with(density) { 14.dp.toSp() },
                        fontFamily = FontFamily.SansSerif,
                        color = colorResource(Color2.color_FF002B),
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { isExpanded = !isExpanded },
                    )
                }
            }
        }
    }
}

// ─── NotificationContentText ────────────────────────────────────

@Composable
fun NotificationContentText(
    content: String,
    linkList: List<LinkItem>?,
    modifier: Modifier = Modifier,
    color: androidx.compose.ui.graphics.Color = colorResource(Color2.color_0xFF3A5EA6),
    onLinkClick: (String) -> Unit,
    maxLines: Int = Int.MAX_VALUE,
    darkMode: Boolean,
    onTextLayout: (TextLayoutResult) -> Unit = {},
) {
    val density = LocalDensity.current
    // Links are sorted by start so the single left-to-right cursor below can join plain and linked
    // text in order; a null list yields plain text.
    val linkItems = remember(linkList) {
        (linkList ?: emptyList()).sortedBy { it.start }
    }

    // The annotated string is rebuilt only when the content, links, link colour or click callback
    // passed in change.
    val annotated = remember(content, linkItems, color, onLinkClick) {
        buildAnnotatedString {
            var cursor = 0
            // Each range is clamped to the content, so an end past the text is cut to its length.
            // Ranges that start before the cursor, and so overlap an earlier link, are skipped, as
            // are ranges left empty by clamping: with links 2 to 5 and 4 to 8, only the first
            // becomes clickable.
            linkItems.forEachIndexed { index, link ->
                val start = link.start.coerceIn(0, content.length)
                val end = link.end.coerceIn(0, content.length)
                if (cursor > start || start >= end) return@forEachIndexed

                if (cursor < start) {
                    append(content.substring(cursor, start))
                }
                // The tag holds the link's position in the sorted list, and a click passes that
                // link's url to onLinkClick.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = "link_$index",
                        linkInteractionListener = { onLinkClick(link.url) },
                    ),
                ) {
                    withStyle(SpanStyle(color = color)) {
                        append(content.substring(start, end))
                    }
                }
                // Moving the cursor to end is what makes later overlapping ranges fail the check
                // above.
                cursor = end
            }
            // Text after the last accepted link, or the whole text when no link applies, is
            // appended unstyled.
            if (cursor < content.length) {
                append(content.substring(cursor))
            }
        }
    }

    // The base colour is the secondary text colour; link spans override it with the color
    // parameter.
    val baseStyle = TextStyle(
        fontSize = with(density) { 14.dp.toSp() },
        // 次要文字颜色，随深色模式变化
        color = if (darkMode) colorResource(Color2.color_0x99FFFFFF) else colorResource(Color2.color_0x99000000),
        fontFamily = FontFamily.SansSerif,
    )

    // onTextLayout is passed through so the card receives the line count of every layout and can
    // detect overflow.
    Text(
        text = annotated,
        style = baseStyle,
        modifier = modifier,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = onTextLayout,
    )
}

// ─── Preview ────────────────────────────────────────────────────

@Preview
@Composable
fun pre() {
    // The preview builds a card from positional sample data with a long body, which can exercise
    // the four-line collapse in dark mode; pageState is null, so any tab route does nothing.
    NotificationItem(
        item = MessageEntity(
            "1",
            "1",
            "1",
            1,
            "1",
            1L,
            "反馈回复通知",
            "",
            "您好！您提出的无法查看个人详情页的问题我们已经收到了啦，产品同学正在评估开发中《社区公约》，预计下周会上线该功能，感谢您的宝贵建议，之后还有什么问题都可以继续提出来哦，产品同学正在评估开发中，预计下周会上线该功能，感谢您的宝贵建议。",
            1L,
            "targetUserIcon",
            "",
            "",
            "",
            System.currentTimeMillis(),
            "",
            3,
            1,
            1,
            1,
            "",
            1,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            "",
            2,
            2,
        ),
        pageState = null,
        darkMode = true,
    )
}
