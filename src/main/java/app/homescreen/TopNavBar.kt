package app.homescreen

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.IconGridItem
import com.torrerex.storyline.biz_mainpage.topics.TopicsActivity

import app.common.res.ColorRes
import app.config.RemoteConfigManager

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

// 记录已曝光的按钮标识，避免重复曝光
internal val exposedItems = mutableSetOf<String>()

/**
 * Draws the header strip at the bottom-start of the enclosing Box, at full width and the remotely
 * configured height, and chooses one of two button layouts. When the configured item list is null,
 * the strip is drawn empty. If no isDarkMode argument is passed, its default is read from remote
 * config on each call.
 */
@Composable
fun BoxScope.TopNav(
    index: Int = 0,
    isDarkMode: Boolean = RemoteConfigManager.instance.isHomeDarkMode
) {
    val config = RemoteConfigManager.instance

    // The cast is unchecked, so a list holding another element type fails only later, when an
    // element is read as IconGridItem.
    @Suppress("UNCHECKED_CAST")
    val lastOpenedList = config.homeHeaderItems as List<IconGridItem>?

    val gridModifier = Modifier
        .align(Alignment.BottomStart)
        .fillMaxWidth()
        .height(config.homeHeaderHeight.dp)

    // 背景色：暗黑模式为黑色，否则为 f5f5f5
    val backgroundColor = if (isDarkMode) Color.Black else colorResource(id = ColorRes.c_f5f5f5)

    // 形状：暗黑模式为直角，否则顶部两角为 16dp 圆角
    val shape = if (isDarkMode) {
        RoundedCornerShape(0.dp)
    } else {
        RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    }

    Box(
        modifier = gridModifier.background(color = backgroundColor, shape = shape),
        contentAlignment = Alignment.Center
    ) {
        // 金刚/按钮
        if (lastOpenedList != null && !isDarkMode && config.isHomeHeaderExtended) {
            // The fixed, evenly weighted row is used only in light mode with the extended flag on.
            // Dark mode always uses the scrolling row, whatever the flag says.
            NewJinGang(index = index, items = lastOpenedList)
        } else if (lastOpenedList != null) {
            Jingang(
                index = index,
                items = lastOpenedList,
                isDarkMode = isDarkMode,
            )
        }
    }

}

/**
 * A horizontally scrolling button row that reports exposures while it scrolls. The LaunchedEffect
 * restarts whenever index or items change, which cancels the previous collection before starting a
 * new one.
 */
@Composable
fun Jingang(
    index: Int = 0,
    items: List<IconGridItem>,
    isDarkMode: Boolean = false,
    onIndexClick: (Int) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // 1. 核心状态管理
    val listState = rememberLazyListState()

    // 2. 曝光收集：初始过滤 + 滚动检测
    // 监听滚动，收集可见的金刚位
    LaunchedEffect(index, items) {
        // 尚无曝光记录时先滚动回首位
        if (exposedItems.isEmpty()) {
            // The row jumps back to the first item only while no exposure has been recorded yet.
            // Otherwise the remembered scroll position is kept.
            listState.scrollToItem(0)
        }
        // snapshotFlow re-runs this block whenever the layout or scroll state it reads changes.
        // Each run emits whether a scroll is in progress, paired with the indices counted as
        // visible.
        val visibleFlow = snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val startOffset = layoutInfo.viewportStartOffset
            val endOffset = layoutInfo.viewportEndOffset

            // Items with no width are excluded outright, before any overlap is computed.
            val visibleIndices = layoutInfo.visibleItemsInfo
                .filter { item ->
                    if (item.size <= 0) return@filter false
                    // 计算可见长度：元素末端与视口末端的最小值 - 元素起点与视口起点的最大值
                    val fullSize = item.size
                    val bottom = item.offset + item.size
                    // This is the overlap between the item's span and the viewport. For example,
                    // with a viewport of 0..300 and an item at offset 260 with size 80, the
                    // overlap is min(340,300) - max(260,0) = 40. That is not more than half of 80,
                    // so the item is not counted.
                    val visibleHeight =
                        minOf(bottom, endOffset) - maxOf(item.offset, startOffset)

                    // 如果可见长度大于元素长度的 50%，则认为进入可见窗口
                    visibleHeight > fullSize * 0.5f
                }
                .map { item -> item.index }
            Pair(listState.isScrollInProgress, visibleIndices)
        }
        // distinctUntilChanged drops a mapped value equal to the previous one, so repeated layout
        // passes with the same result do not reach the collector again.
        ListMappedFlow(NonEmptyFlow(visibleFlow))
            .distinctUntilChanged()
            .collect(ButtonExposeCollector(items))
    }
    // 3. UI 渲染
    LazyRow(
        contentPadding = PaddingValues(horizontal = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        state = listState,
    ) {
        // With key = null, items are identified by position, so item state follows the index
        // rather than the item.
        items(
            count = items.size,
            key = null,
            contentType = ListItemGetter(items),
            itemContent = { StageButtonItem(items, isDarkMode, onIndexClick, context, scope)(this, it) }
        )
    }
}

/**
 * A non-scrolling variant in which every item gets an equal share of the row width. Exposure is
 * reported for the whole list when the effect starts, not by measured visibility.
 */
@Composable
fun NewJinGang(
    index: Int = 0,
    items: List<IconGridItem>,
    onIndexClick: (Int) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    LaunchedEffect(index, items) {
        // Set.add returns false for a dottingParam already in the top-level set, so this filter
        // both records items and keeps only first-time ones. A value repeated within the list is
        // kept once, and items seen earlier are not reported again after recomposition.
        val newlyExposedItems = items.filter { exposedItems.add(it.dottingParam) }
        if (newlyExposedItems.isNotEmpty()) {
            val pageInfo = OneTrackAnalytics.lastPageInfo()
            // "page" is sent as null when lastPageInfo returns null or lacks that key. For
            // example, items "a" and "b", with "a" already recorded, give a button_item_type of
            // "b".
            val trackParams = mutableMapOf(
                "page" to pageInfo?.get("page"),
                "button_item_type" to newlyExposedItems.joinToString(",") { it.dottingParam },
                "button" to "stage_button"
            )

            OneTrackAnalytics.track(
                event = "function_button_expose",
                params = trackParams
            )
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // remember here is tied to its call position in the loop, so each index keeps its own
        // interaction source across recompositions.
        items.forEachIndexed { itemIndex, item ->
            val interactionSource = remember { MutableInteractionSource() }
            // Clipping before clickable keeps the ripple inside the 8dp rounded corners. Padding
            // after clickable places the 8dp vertical padding inside the touch area.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(bounded = true, color = Color(0x0D000000)),
                        onClick = {
                            onIndexClick(itemIndex)
                            openUrl(context, item.linkUrl)
                            scope.launch(block = StageButtonClickTracker(item))
                        }
                    )
                    .padding(vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The image is cropped to fill a 36dp square with 4dp rounded corners.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(item.picUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = item.title,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop
                )

                // Titles are limited to one line.
                Text(
                    text = item.title,
                    color = Color(0xCC000000),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(450),
                    maxLines = 1,
                )
            }
        }
    }
}

internal val pillShape = RoundedCornerShape(100.dp)

/**
 * 打开指定链接
 */
internal fun openUrl(context: Context, dest: String) {
    // Any destination starting with "http", including https, opens inside TopicsActivity instead
    // of going through an external handler.
    if (dest.startsWith("http")) {
        TopicsActivity.launch(context, dest)
        return
    }
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(dest))
        // NEW_TASK lets startActivity run from a non-Activity context, and CLEAR_TOP removes any
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
    } catch (t: Throwable) {
        // Any Throwable, including when no activity can handle the URI, ends in a toast at the top
        // instead of a crash.
        CustomToastUtil.showTop(context, "未找到可以打开的页面")
    }
}
