package hotlist.rankpage.ui

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torrerex.storyline.base_data.main.entity.RankIndex
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankTitleListViewModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory
import app.res.Color2
import app.res.DrawableRes2
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import okhttp3.OkHttpClient

object HotListScreens {
    var debugEnabled = false

    /**
     * The client is built on the first getHttpClient call. The default lazy is synchronized, so
     * every caller shares one instance.
     */
    val httpClientLazy = lazy { createHttpClient() }
    val pendingItems = mutableListOf<Any>()
    val cachedItems = mutableListOf<(Int, Collection<Int>) -> Unit>()
    val lock = Any()
    val bannerReadyState = mutableStateOf(false)

    @Composable
    private fun VideoTagItem(
        list: List<String>,
        darkMode: Boolean,
        density: Density,
        scope: LazyItemScope,
        index: Int
    ) {
        val tag = list[index]
        val (textColor, backgroundColor) = tagColors(tag, darkMode)
        // Density.toSp divides by the font scale, so the tag text stays 12.dp tall whatever the
        // user's font size setting.
        val fontSize = with(density) { 12.dp.toSp() }
        Text(
            text = tag,
            modifier = Modifier
                .background(backgroundColor, RoundedCornerShape(5.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = textColor,
            fontSize = fontSize,
            maxLines = 1
        )
    }

    fun previewListContent(list: List<String>, density: Density, scope: LazyListScope) {
        // The list holds a header, one row per entry and then a footer, so the entry at index i
        // sits at lazy position i + 1.
        scope.item {
            previewHeaderItem(density, this)
        }
        scope.items(list.size) { index ->
            previewRowItems(list, this, index)
        }
        scope.item {
            previewFooterItem(density, this)
        }
    }

    fun getStateFlag(state: MutableState<Boolean>): Boolean = state.value

    fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun getIntStateValue(state: MutableIntState): Int = state.intValue

    fun setIntStateValue(state: MutableIntState, value: Int) {
        state.intValue = value
    }

    fun readFlag(state: MutableState<Boolean>): Boolean = state.value

    fun updateFlag(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    fun getStateString(state: MutableState<String>): String = state.value

    fun setStringState2(state: MutableState<String>, value: String) {
        state.value = value
    }

    fun bindPlayerLifecycle(
        owner: LifecycleOwner,
        player: Player,
        scope: DisposableEffectScope
    ): DisposableEffectResult {
        val observer = LifecycleEventObserver { source, event ->
            onPlayerLifecycleEvent(player, source, event)
        }
        owner.lifecycle.addObserver(observer)
        return LifecycleObserverDisposer(owner, observer, player)
    }

    fun onPlayerLifecycleEvent(player: Player, owner: LifecycleOwner, event: Lifecycle.Event) {
        // Only pause and resume act on the player. All other lifecycle events leave it unchanged.
        when (event) {
            Lifecycle.Event.ON_PAUSE -> player.pause()
            Lifecycle.Event.ON_RESUME -> player.play()
            else -> {}
        }
    }

    fun createPlayerView(player: Player, text: String, ctx: Context): FrameLayout {
        val layout = FrameLayout(ctx)
        // The player view is clipped to the container's outline.
        layout.clipToOutline = true
        val render = LifeCycleRenderFactory.optRender(ctx, Player.RenderType.TEXTURE)
        render.waitSurface(VideoSurfaceBinder(player, text))
        val view = render.asView()
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        layout.addView(view, params)
        return layout
    }

    fun requestTitleList(model: RankTitleListViewModel) {
        model.requestList()
    }

    fun reloadTitleList(model: RankTitleListViewModel) {
        model.requestList()
    }

    fun getRankDesc(list: SnapshotStateList<RankIndex>, index: Int): String {
        // An index outside the list gives an empty string.
        return list.getOrNull(index)?.rankDesc ?: ""
    }

    fun keepIndex(index: Int): Int = index

    fun getRankType(list: SnapshotStateList<RankIndex>, index: Int): Int {
        // An index outside the list falls back to rank type 1.
        return list.getOrNull(index)?.rankType ?: 1
    }

    fun getRankTitleByType(list: SnapshotStateList<RankIndex>, rankType: Int): String {
        // Only the first entry with a matching type is used. If no entry matches, the result is an
        // empty string.
        return list.firstOrNull { it.rankType == rankType }?.rankTitle ?: ""
    }

    /**
     * Passes the indices of the items that are more than half visible to every registered listener.
     */
    fun notifyVisibleItems(page: Int, state: LazyListState) {
        // The listeners are copied under the lock and called outside it, so a listener that
        // registers or removes a listener during this pass does not change the set being notified.
        val listeners = synchronized(lock) {
            cachedItems.toList()
        }
        // Items with a non-positive size are dropped before the ratio below, so there is never a
        // division by zero.
        val visibleIndices = state.layoutInfo.visibleItemsInfo.filter { info ->
            if (info.size <= 0) {
                return@filter false
            }
            val start = info.offset
            val end = info.offset + info.size
            val viewportStart = state.layoutInfo.viewportStartOffset
            val viewportEnd = state.layoutInfo.viewportEndOffset
            // This is the number of pixels of the item inside the viewport. For example, offset
            // -30, size 100 and viewport 0..800 give min(70, 800) - max(-30, 0) = 70, a ratio of
            // 0.7, so the item is included.
            val visible = min(end, viewportEnd) - max(start, viewportStart)
            // The test is strictly more than half, so an item showing exactly 50 of 100 pixels is
            // left out.
            visible > 0 && visible.toFloat() / info.size > 0.5f
        }.map { it.index }
        for (listener in listeners) {
            listener(page, visibleIndices)
        }
    }

    fun getHttpClient(): OkHttpClient {
        return httpClientLazy.value
    }

    fun isBannerReady(): Boolean = bannerReadyState.value

    fun setBannerReady(ready: Boolean) {
        bannerReadyState.value = ready
    }

    fun getHotListImageRes(rankType: Int): Int {
        // Types other than 1, 2, 3, 5, 6 and 7 get the type 1 image.
        return when (rankType) {
            1 -> DrawableRes2.hotlist_image1
            2 -> DrawableRes2.hotlist_image2
            3 -> DrawableRes2.hotlist_image3
            5 -> DrawableRes2.hotlist_image5
            6 -> DrawableRes2.hotlist_image6
            7 -> DrawableRes2.hotlist_image7
            else -> DrawableRes2.hotlist_image1
        }
    }

    fun parseColorOrNull(text: String?): Color? {
        // A null, empty or blank string gives null. Text that parseColor rejects also gives null,
        // because its exception is caught.
        if (text != null && !text.isBlank()) {
            return try {
                Color(android.graphics.Color.parseColor(text))
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * Interpolates the stored values of the current and the target page by the pager's scroll fraction.
     * Returns the second map's value first and the first map's value second.
     */
    fun interpolatePageValues(
        pagerState: PagerState,
        lastFraction: Ref.FloatRef,
        firstPageValues: SnapshotStateMap<Int, Float>,
        secondPageValues: SnapshotStateMap<Int, Float>
    ): Pair<Float, Float> {
        if (pagerState.isScrollInProgress) {
            var fraction = pagerState.currentPageOffsetFraction
            // fromPage and toPage are the two pages the pager is between. When the current and
            // target pages are equal, the sign of the offset picks the neighbour.
            val fromPage = when {
                pagerState.currentPage != pagerState.targetPage -> pagerState.currentPage
                fraction > 0f -> pagerState.currentPage + 1
                fraction < 0f -> pagerState.currentPage - 1
                else -> pagerState.currentPage
            }
            val toPage = when {
                pagerState.targetPage != fromPage -> pagerState.targetPage
                fraction > 0f -> fromPage + 1
                fraction < 0f -> fromPage - 1
                else -> fromPage
            }
            // This normalizes the fraction to the share of the way from fromPage to toPage. For
            // example, current = target = 2 with offset -0.4 gives from 1 and to 2, and -0.4 + 1 =
            // 0.6. Current = target = 2 with offset 0.4 gives from 3 and to 2, and 1 - 0.4 = 0.6.
            if (toPage > fromPage) {
                if (!(fraction >= 0f)) {
                    fraction += 1
                }
            } else if (fraction <= 0f) {
                fraction = -fraction
            } else {
                fraction = 1 - fraction
            }
            // A zero fraction during a scroll reuses the last non-zero fraction once and then
            // clears it, so a single zero frame does not snap the values back to fromPage.
            if (abs(fraction) > 0f) {
                lastFraction.element = fraction
            } else {
                fraction = lastFraction.element
                lastFraction.element = 0f
            }
            // A page with no stored value counts as 0f in both maps.
            val firstFrom = firstPageValues[fromPage] ?: 0f
            val firstValue = firstFrom + ((firstPageValues[toPage] ?: 0f) - firstFrom) * fraction
            val secondFrom = secondPageValues[fromPage] ?: 0f
            val secondValue = secondFrom + ((secondPageValues[toPage] ?: 0f) - secondFrom) * fraction
            return Pair(secondValue, firstValue)
        }
        // When no scroll is in progress, the stored fraction is cleared and the current page's
        // values are used unchanged.
        lastFraction.element = 0f
        val secondValue = secondPageValues[pagerState.currentPage] ?: 0f
        val firstValue = firstPageValues[pagerState.currentPage] ?: 0f
        return Pair(secondValue, firstValue)
    }

    fun getRankLabelText(position: Int): String {
        // Positions that are not listed fall back to the type 1 label.
        return when (position) {
            1 -> "围观热播榜"
            2 -> "围观飙升榜"
            3 -> "围观新剧榜"
            5 -> "围观好剧榜"
            6 -> "围观月度榜"
            7 -> "围观漫剧榜"
            else -> "围观热播榜"
        }
    }

    fun getIndicatorValues(state: State<Pair<Float, Float>>): Pair<Float, Float> = state.value

    fun getRankColorRes(rankType: Int): Int {
        // Types that are not listed get the opaque black entry, not the type 1 color.
        return when (rankType) {
            1 -> Color2.color_900024
            2 -> Color2.color_8D008D
            3 -> Color2.color_0E7782
            5 -> Color2.color_274D82
            6 -> Color2.color_057514
            7 -> Color2.color_823F0E
            else -> Color2.color_0xFF000000
        }
    }

    /**
     * Text and background colors of a rank tag, chosen by the words the tag contains.
     */
    @Composable
    private fun tagColors(text: String, darkMode: Boolean = false): Pair<Color, Color> {
        // The branches are checked in order, so a tag that contains more than one keyword gets the
        // colors of the first branch it matches.
        return when {
            text.contains("热播") -> Pair(
                colorResource(Color2.rank_tag_hot_drama),
                colorResource(if (darkMode) Color2.rank_tag_hot_drama_bg_dark else Color2.rank_tag_hot_drama_bg)
            )
            text.contains("新剧") || text.contains("上新") -> Pair(
                colorResource(Color2.rank_tag_new_drama),
                colorResource(if (darkMode) Color2.rank_tag_new_drama_bg_dark else Color2.rank_tag_new_drama_bg)
            )
            text.contains("霸榜") -> Pair(
                colorResource(Color2.rank_tag_top_chart),
                colorResource(if (darkMode) Color2.rank_tag_top_chart_bg_dark else Color2.rank_tag_top_chart_bg)
            )
            text.contains("收藏") -> Pair(
                colorResource(Color2.rank_tag_likes),
                colorResource(if (darkMode) Color2.rank_tag_likes_bg_dark else Color2.rank_tag_likes_bg)
            )
            else -> Pair(
                colorResource(if (darkMode) Color2.color_0x66FFFFFF else Color2.color_0x66000000),
                colorResource(if (darkMode) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
            )
        }
    }

    fun tabRowContent(
        list: List<RankIndex>,
        coroutineScope: CoroutineScope,
        pagerState: PagerState,
        firstPageValues: SnapshotStateMap<Int, Float>,
        secondPageValues: SnapshotStateMap<Int, Float>,
        darkModeState: MutableState<Boolean>,
        density: Density,
        darkMode: Boolean,
        lazyRow: LazyListScope
    ) {
        // A null key makes the lazy row key each tab by its position.
        lazyRow.items(
            list.size,
            null,
            ListItemGetter(list),
            TabItemContent(
                list,
                coroutineScope,
                pagerState,
                firstPageValues,
                secondPageValues,
                darkModeState,
                density,
                darkMode
            )
        )
    }
}
