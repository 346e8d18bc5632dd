/*
 * Shows search results as a paged grid of video cards, with full-screen states for first load, no
 * network and no results, and reports which cards were seen. SearchResultList picks the state and,
 * for a non-empty list, attaches scroll collectors and the grid. Each composed ItemCard adds a
 * suspend callback to the shared activeScopes list under lock and removes it on dispose.
 * notifyVisibleItems works out the indices of items that are more than half visible and passes
 * that list to every registered callback. It runs when scrolling stops and when isLoading turns
 * false. Card titles take their highlighting from server <B> tags, or else from a local match of
 * the keyword.
 */
package app.search.result

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.actor.ActorDetailActivity
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.mainpage.view.EmptyScreen
import app.mainpage.view.NoNetworkScreen
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.format.AdTextFormatter
import pagescroll.TrackPageScroll
import app.widget.CornerBadge
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest

/**
 * The state branches are checked in order: an empty list while loading shows a spinner, then an
 * empty list with no network, then a plain empty list. A non-empty list always shows the grid,
 * even when offline. onCardClick is not tied to any card tap; the scroll collector below fires it
 * once, on the grid's first scroll.
 */
@Composable
fun SearchResultList(
    lazyGridState: LazyGridState,
    stateList: List<ShortVideoVO>,
    isLoading: Boolean,
    isLoadMore: Boolean,
    isNetworkActive: Boolean,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    keyword: String,
    onTagClick: (String) -> Unit = {},
    onCardClick: () -> Unit = {},
    onDismiss: () -> Unit = {},
    isRatioEqual2: Boolean = false
) {
    // Text sizes are built as dp converted to sp through the current density, so text keeps the
    // same size in dp whatever the user's font scale is.
    val density = LocalDensity.current

    // 页面生命周期监听，ON_RESUME 时回调
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner gets a new observer and the old one is removed.
    // Adding an observer to a lifecycle that is already resumed replays ON_RESUME at once, so
    // onDismiss also runs right after the first composition, and again on every later resume.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                onDismiss()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // This check must stay first, so that an empty list that is still loading shows the spinner
    // and not the empty or no-network screen.
    if (stateList.isEmpty() && isLoading) {
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 100.dp),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    } else if (!isNetworkActive && stateList.isEmpty()) {
        // Reached only when the list is empty, so a lost connection never hides results that are
        // already loaded.
        NoNetworkScreen(
            modifier = Modifier.fillMaxSize(),
            isDark = isRatioEqual2,
            onAction = { onRetry() }
        )
    } else if (stateList.isEmpty()) {
        EmptyScreen(
            modifier = Modifier.fillMaxSize(),
            title = "暂无相关内容",
            desc = "换个搜索词试试吧",
            painter = painterResource(DrawableRes2.ic_no_data),
            isDark = isRatioEqual2,
        )
    } else {

        // snapshotFlow first emits the current value, false, so visible items are reported once as
        // soon as the grid appears. After that, distinctUntilChanged gives exactly one report each
        // time a scroll ends.
        LaunchedEffect(lazyGridState) {
            snapshotFlow { lazyGridState.isScrollInProgress }
                .distinctUntilChanged()
                .collect { isScrolling ->
                    if (!isScrolling) {
                        notifyVisibleItems(lazyGridState)
                    }
                }

        }


        // This can be null when no keyboard controller is available, hence the safe call below.
        val keyboardController = LocalSoftwareKeyboardController.current

        // 监听时机，触发隐藏键盘
        LaunchedEffect(lazyGridState) {
            // Fires on each change from idle to scrolling, so the keyboard closes at the start of
            // every drag or fling, not on every frame.
            snapshotFlow { lazyGridState.isScrollInProgress }
                .distinctUntilChanged()
                .collect { isScrolling ->
                    if (isScrolling) {
                        // 滚动开始立刻隐藏键盘
                        keyboardController?.hide()
                    }
                }
        }

        LaunchedEffect(lazyGridState) {
            // This flag is local to the effect. It resets only when the effect restarts, for
            // example when the grid branch leaves composition because the list became empty and
            // later comes back.
            var hasScrolled = false

            snapshotFlow {
                // Index and offset are part of the key so that the flow emits during a scroll, but
                // only the first emission with scrolling true calls onCardClick.
                Triple(
                    lazyGridState.isScrollInProgress,
                    lazyGridState.firstVisibleItemIndex,
                    lazyGridState.firstVisibleItemScrollOffset
                )
            }
                .distinctUntilChanged()
                .collectLatest { (isScrolling, _, _) ->
                    if (isScrolling && !hasScrolled) {
                        hasScrolled = true
                        onCardClick()
                    }
                }
        }

        TrackPageScroll(
            state = lazyGridState,
            page = "search_result"
        )

        // A square screen gets 6 columns, every other screen 2. The footer items below use
        // maxLineSpan, so they fill a whole row either way.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (AppHelper.isSquareScreen()) 6 else 2),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            state = lazyGridState,
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Each of the last three items calls onLoadMore while it composes, whenever isLoadMore
            // is false. With 20 items, indices 17, 18 and 19 each call it, and recomposition can
            // call it again, so the caller has to cope with repeated calls.
            items(stateList.size) { index ->

                if (!isLoadMore && index >= stateList.size - 3) {
                    // The call happens during composition, not in an effect, so it runs every time
                    // one of those items is composed.
                    onLoadMore()
                }
                ItemCard(
                    vo = stateList[index],
                    pos = index,
                    searchKey = keyword,
                    isRatioEqual2 = isRatioEqual2,
                    onTagClick = onTagClick
                )
            }
            // When isLoadMore is true, the grid ends with the text_loaddata_done footer, and the
            // trigger above no longer requests more data.
            if (isLoadMore) {
                item(span = { GridItemSpan(this.maxLineSpan) }) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(137.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = stringResource(Strings.text_loaddata_done),
                            modifier = Modifier.align(Alignment.Center),
                            color = if (isRatioEqual2) Color.White.copy(alpha = 0.4f) else colorResource(
                                Color2.color_0x66000000
                            ),
                            fontSize = with(density) { 13.dp.toSp() },
                            lineHeight = with(density) { 17.dp.toSp() }
                        )
                    }
                }
            } else if (isLoading) {
                // The loading footer appears only when isLoadMore is false and a load is running;
                // it is drawn by SearchResultLoadingItem.
                item(span = { GridItemSpan(this.maxLineSpan) }) {
                    SearchResultLoadingItem.loadingItem(this)
                }
            }
        }


        /**
         * @param isLoading 当 isLoading 变化时，若变为 false
         * （即请求刷新结束），立即埋点
         */
        LaunchedEffect(isLoading) {
            // The grid branch is entered only with a non-empty list, so if isLoading is already
            // false the effect reports at once on first composition, and again after each later
            // refresh ends.
            if (!isLoading) {
                notifyVisibleItems(lazyGridState)
            }
        }
    }

}

/**
 * Draws one result card: a clickable poster with a badge and play count, a highlighted two-line
 * title, and a one-line subtitle with tag and actor links. Its exposure callback stays in
 * activeScopes for as long as the card is in composition.
 */
@SuppressLint("DefaultLocale")
@Composable
private fun ItemCard(
    vo: ShortVideoVO,
    pos: Int,
    searchKey: String,
    isRatioEqual2: Boolean,
    onTagClick: (String) -> Unit = {}
) {
    // 收集元素信息
    DisposableEffect(vo) {
        // The callback holds pos, vo and searchKey from when it was created. Because the key is vo
        // alone, a new pos with an equal vo keeps the callback that holds the earlier pos.
        val scope: suspend (List<Int>) -> Unit = { visibleItems ->
            SearchResultExposure(visibleItems, pos, vo, searchKey)
        }
        // notifyVisibleItems iterates this same list while holding lock, so additions and removals
        // must take the lock too.
        synchronized(lock) {
            activeScopes.add(scope)
        }

        // Removing the callback once the card leaves composition stops cards that were scrolled
        // away or disposed from receiving later reports.
        onDispose {
            synchronized(lock) {
                activeScopes.remove(scope)
            }
        }
    }


    val density = LocalDensity.current
    val context = LocalContext.current
    // This scope is tied to the card's composition, so a click report still running is cancelled
    // if the card leaves composition.
    val scope = rememberCoroutineScope()

    val postTitle: String = (vo.title ?: "")
    // Used only by the title fallback below, when the title has no server highlight and does not
    // contain searchKey exactly.
    val lcsKey = AppHelper.longestCommonSubstring(postTitle, searchKey)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The ratio is width over height, so the poster box's height follows the cell width, and
        // maxWidth and maxHeight hold that size for the badge.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f)
        ) {
            // RGB_565 stores 2 bytes per pixel with no alpha, and the fixed 400x533 decode size
            // keeps memory per card bounded whatever the source resolution is.
            val imageRequest = ImageRequest.Builder(context = LocalContext.current)
                .data(vo.vertPoster)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .size(400, 533)
                .build()

            val shape = RoundedCornerShape(8.dp)

            // The background is what shows while the poster loads or if it fails to load.
            val bgColor = if (RemoteConfigManager.isHomeDarkMode) {
                Color(0xFF262626)
            } else {
                Color.LightGray
            }

            AsyncImage(
                model = imageRequest,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape)
                    .background(bgColor)
                    .clickable {
                        // 点击动作携带当前页面埋链
                        val curPathTag = OneTrackAnalytics.lastPageInfo()
                        // The page info is read before launching, so the report holds the page as
                        // it was at the click. The report runs in a coroutine so it does not hold
                        // up navigation.
                        scope.launch {
                            SearchResultClick(vo, curPathTag, pos, searchKey)
                        }
                        // The caller's onTagClick gets the video's oneId. The position passed to
                        // the play page is 1-based, unlike pos.
                        onTagClick(vo.oneId)
                        // 点击进入短剧播放页
                        PlayDetailActivity.startPlayDetail(
                            context = context,
                            oneId = vo.oneId,
                            position = pos + 1,
                            traceId = vo.traceId,
                            traceKv = vo.traceKv
                        )
                    },
                contentScale = ContentScale.Crop
            )

            // The gradient strip sits behind the play-count row so white text stays readable on
            // light posters.
            val posterGradient = Brush.verticalGradient(
                colors = listOf(
                    Color.Transparent,
                    colorResource(Color2.color_0x4D000000)   // 半透明黑色底部
                )
            )

            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp)
                    .align(Alignment.BottomStart)
                    .background(
                        brush = posterGradient,
                        shape = RoundedCornerShape(
                            bottomStart = 8.dp,
                            bottomEnd = 8.dp
                        )
                    )
            )

            // The card's measured size is passed in, so the badge can scale itself to the card.
            CornerBadge(
                modifier = Modifier.align(Alignment.TopStart),
                url = vo.cornerBadgeUrl,
                text = vo.upperLeftCornerLabel,
                textSize = with(density) { 12.dp.toSp() },
                cardViewWidth = maxWidth,
                cardViewHeight = maxHeight
            )

            // A null count is treated as 0, so the count row is hidden when the count is missing
            // or not positive.
            if ((vo.viewCount ?: 0) > 0) {
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                        .align(Alignment.BottomEnd),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(DrawableRes2.ic_play_mainpage),
                        contentDescription = stringResource(Strings.text_playcount_icon),
                        modifier = Modifier.size(12.dp),
                        tint = Color.White
                    )

                    Text(
                        modifier = Modifier.padding(start = 2.dp),
                        text = FormatUtils.formatToWanNoUnit(vo.viewCount ?: 0),
                        color = Color.White,
                        fontSize = with(density) { 11.dp.toSp() },
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = with(density) { 15.dp.toSp() }
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        val highLightTerms = vo.highLightTerms
        val annotatedString = buildAnnotatedString {
            if (!highLightTerms.isNullOrEmpty()) {
                val startTag = "<B>"
                val endTag = "</B>"
                // highLightTerms is parsed by pairing each <B> with the next </B> after
                // that <B>. A tag without a partner ends the loop, and the rest of the string,
                // tags included, is appended as plain text.
                var currentPos = 0
                // Example: "a<B>bc</B>d" gives startIndex 1 and endIndex 6. It appends "a", then
                // "bc" styled over 1..3, and sets currentPos to 10. No further <B> is found, so
                // the loop ends and "d" is appended.
                var startIndex = highLightTerms.indexOf(startTag)
                var endIndex = highLightTerms.indexOf(endTag, startIndex + startTag.length)

                while (startIndex != -1 && endIndex != -1) {
                    if (startIndex > currentPos) {
                        append(highLightTerms.substring(currentPos, startIndex))
                    }
                    // 高亮部分
                    val highlighted = highLightTerms.substring(startIndex + startTag.length, endIndex)
                    append(highlighted)
                    // The style range is taken from the builder's length just after the append, so
                    // it covers exactly the last highlighted.length characters.
                    addStyle(
                        style = SpanStyle(color = colorResource(Color2.color_0xFFFF002B)),
                        start = length - highlighted.length,
                        end = length
                    )
                    // This skips past the closing tag, so the tag text itself never reaches the
                    // output.
                    currentPos = endIndex + endTag.length
                    startIndex = highLightTerms.indexOf(startTag, currentPos)
                    // </B> is searched after the next <B>, so an unmatched earlier </B> is kept
                    // as plain text before it.
                    endIndex = highLightTerms.indexOf(endTag, startIndex + startTag.length)
                }

                // 剩余文本
                if (currentPos < highLightTerms.length) {
                    append(highLightTerms.substring(currentPos))
                }
            } else {
                // 无服务端高亮，使用 searchKey 替代方案
                append(postTitle)

                if (searchKey.isNotEmpty()) {
                    // 优先使用 searchKey 匹配
                    var index = postTitle.indexOf(searchKey)

                    // 如果未找到匹配，则使用 lcsKey（最长公共子串）进行兜底
                    if (index == -1 && lcsKey.isNotEmpty()) {
                        index = postTitle.indexOf(lcsKey)
                    }

                    if (index != -1) {
                        // This runs the same contains test that chose the index, so the highlight
                        // length matches the text that was found. For example, if lcsKey were
                        // "Story" in "Love Story", index 5 gives the range 5..10. The match is
                        // case-sensitive.
                        val highlightText = if (postTitle.contains(searchKey)) searchKey else lcsKey
                        addStyle(
                            style = SpanStyle(color = colorResource(Color2.color_0xFFFF002B)),
                            start = index,
                            end = index + highlightText.length
                        )
                    }
                }
            }
        }

        Text(
            text = annotatedString,
            modifier = Modifier.fillMaxWidth(),
            color = if (isRatioEqual2) Color.White.copy(alpha = 0.9f) else colorResource(
                Color2.color_0xE6000000
            ),
            fontSize = with(density) { 13.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 17.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        Spacer(Modifier.height(4.dp))

        // The subtitle content and its tag and actor spans come from AdTextFormatter; this card
        // only supplies the click handlers.
        val highlight = AdTextFormatter.formatSubtitle(vo, false)
        val starring = vo.shortPlayTag
        val actors = vo.actors
        val actorItems = vo.actorItems

        fun openFilterByTag(context: Context, rawTag: String) {
            FilterActivity.start(context, rawTag)
        }

        fun openActorDetail(context: Context, actor: ActorInfo) {
            // actor.actorId 是 Long，这里做了 null 兜底
            val id: Long = actor.actorId ?: 0L
            ActorDetailActivity.start(context, id)
        }

        // This local val shadows the onTagClick parameter from here to the end of the card, so
        // subtitle tags open FilterActivity and never reach the caller's callback.
        val onTagClick: (String) -> Unit = { tag -> openFilterByTag(context, tag) }
        val onActorClick: (ActorInfo) -> Unit = { actor -> openActorDetail(context, actor) }
        Text(
            text = AdTextFormatter.buildHighlight(
                highlight = highlight,
                starring = starring,
                actors = actors,
                actorItems = actorItems,
                onTagClick = onTagClick,
                onActorClick = onActorClick
            ),
            modifier = Modifier
                .fillMaxSize()
                .clickable {

                },
            color = if (isRatioEqual2) Color.White.copy(alpha = 0.4f) else colorResource(
                Color2.color_0x66000000
            ),
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Process-wide record of cards reported as viewed: SearchResultExposure adds one position+oneId
 * key per reported card. Nothing shown here ever clears it, so it outlives any single screen.
 */
val viewedItems = mutableListOf<Any>()

/**
 * One process-wide list of callbacks from every composed ItemCard, shared by all grids. It must
 * only be changed while holding lock.
 */
val activeScopes = mutableListOf<suspend (List<Int>) -> Unit>()
/**
 * The monitor that guards activeScopes for adding, removing and dispatching.
 */
val lock = Any()

// 统计可见高度超过一半的 item，并分发给所有活跃的 ItemCard
fun notifyVisibleItems(lazyGridState: LazyGridState) {
    // The callbacks are suspend functions, so runBlocking runs them here, and the calling thread
    // (the main thread when called from a LaunchedEffect) waits until every callback returns.
    synchronized(lock) {
        runBlocking {
            // 实时获取当前可见项
            val visibleItems = lazyGridState.layoutInfo.visibleItemsInfo
                .filter { itemInfo ->
                    val height = itemInfo.size.height
                    // Items with no height are skipped, which also avoids dividing by zero below.
                    if (height <= 0) return@filter false
                    // The item is clipped to the viewport. Example: offset.y -100, height 400,
                    // viewport 0..1000 gives a visible span of 0..300. 300/400 = 0.75 > 0.5, so
                    // the item counts. An item exactly half visible does not count.
                    val visibleTop = maxOf(itemInfo.offset.y, lazyGridState.layoutInfo.viewportStartOffset)
                    val visibleBottom = minOf(itemInfo.offset.y + height, lazyGridState.layoutInfo.viewportEndOffset)
                    val visibleHeight = maxOf(0, visibleBottom - visibleTop)
                    visibleHeight.toFloat() / height > 0.5f
                }
                .map { it.index }

            // 分发给所有活跃的 Composable
            activeScopes.forEach { it(visibleItems) }
        }
    }
}
