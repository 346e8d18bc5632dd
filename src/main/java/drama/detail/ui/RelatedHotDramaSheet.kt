package drama.detail.ui

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.google.android.material.bottomsheet.BottomSheetDialog

import drama.detail.SheetCallback

import kotlinx.coroutines.flow.distinctUntilChanged

import app.config.RemoteConfigManager
import app.mainpage.view.NoNetworkScreen
import app.res.R
import app.tagstyle.CornerBadge

/**
 * Renders the body of a related-drama bottom sheet and chooses between a spinner, a retry screen
 * and a three-column grid. It also keeps the host BottomSheetDialog's drag in step with the grid's
 * scroll position, and reports scroll and click events to sheetCallback. The dialog and callback
 * are optional, and every use goes through a safe call, so without them those side effects are
 * simply skipped.
 */
@Composable
fun RelatedHotDramaSheet(
    items: List<RecommendShortVideoVO>,
    isLoading: Boolean,
    hasError: Boolean = false,
    maxHeight: Int = 0,
    dialogController: BottomSheetDialog? = null,
    sheetCallback: SheetCallback? = null,
    onRetry: () -> Unit = {},
    onItemClick: (RecommendShortVideoVO, Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val density = LocalDensity.current
    // Dark mode comes from remote config rather than the system theme, and every colour here and
    // in RelatedDramaItem branches on it.
    val isDark = RemoteConfigManager.instance.isHomeDarkMode
    // The grid state is created before the branch below, so the top check and the scroll listener
    // always have a state to observe; while the spinner or retry screen is shown it stays at index
    // 0, offset 0.
    val listState = rememberLazyGridState()

    // 监听是否在顶部，同步给弹窗行为
    val isAtTop by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every
        // scrolled pixel.
        derivedStateOf {
            // True only when item 0 is first visible and not scrolled at all; index 0 with an
            // offset of 12 px gives false.
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
        }
    }

    // Reruns each time isAtTop changes: the sheet can be dragged only at the top, so a downward
    // swipe in a scrolled grid scrolls the list instead of pulling the dialog down.
    LaunchedEffect(isAtTop) {
        dialogController?.behavior?.isDraggable = isAtTop
    }

    // 监听滚动状态，通知宿主回调
    LaunchedEffect(listState) {
        // snapshotFlow turns the Compose scroll flag into a flow, and distinctUntilChanged passes
        // each start and each stop to the collector once.
        snapshotFlow { listState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { isScrolling ->
                if (isScrolling) {
                    sheetCallback?.onScrollStart()
                } else {
                    // On stop, onScrollStop fires only if the last laid-out entry is the final
                    // grid item; with 10 dramas plus the footer, totalItemsCount is 11, so the
                    // footer at index 10 must be visible, and stops anywhere else report nothing.
                    val info = listState.layoutInfo
                    val lastVisible = info.visibleItemsInfo.lastOrNull()
                    if (lastVisible != null && lastVisible.index == info.totalItemsCount - 1) {
                        sheetCallback?.onScrollStop()
                    }
                }
            }
    }

    // maxHeight is in pixels and is converted with the current density, and zero or less falls
    // back to 480 dp; 1200 px at density 2.5 becomes 480 dp.
    val peakHeightDp = if (maxHeight > 0) with(density) { maxHeight.toDp() } else 480.dp
    val sheetBg = if (isDark) colorResource(R.color.color_0xFF1A1A1A) else Color.White
    val handleBg = if (isDark) Color.White.copy(alpha = 0.1f) else colorResource(R.color.color_0x1A000000)
    val titleColor = if (isDark) Color.White else colorResource(R.color.color_0xFF000000)

    // The column has a fixed height: handle strip and title take what they need and the content
    // box fills the rest through fillMaxSize.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(peakHeightDp)
            .background(sheetBg, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 头部拖拽条
        Box(modifier = Modifier.fillMaxWidth().height(24.dp)) {
            // The handle is only drawn; dragging itself belongs to the dialog behaviour toggled
            // above.
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 9.dp)
                    .width(60.dp)
                    .height(3.dp)
                    .background(handleBg, RoundedCornerShape(2.dp))
            )
        }

        // 标题行
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // Sizes are given in dp and converted to sp, which divides out the font scale, so this
            // text keeps the same pixel size whatever the user's font-size setting.
            Text(
                text = "相关热剧",
                modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                color = titleColor,
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight(450),
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 19.dp.toSp() },
            )
        }

        // 内容区域
        Box(modifier = Modifier.padding(top = 14.dp).fillMaxSize()) {
            // Branch order matters: loading beats everything, and the error screen appears only
            // when there is nothing to list, so an error with items still shows the grid.
            when {
                isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp).align(Alignment.Center),
                        color = Color.LightGray,
                    )
                }
                hasError && items.isEmpty() -> {
                    // Retrying is left to the caller, which is expected to feed back new isLoading
                    // and items values.
                    NoNetworkScreen(
                        modifier = Modifier.fillMaxSize(),
                        isDark = isDark,
                        onAction = { onRetry() },
                    )
                }
                else -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(horizontal = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The key joins oneId with the position, so two entries sharing a oneId
                        // still get distinct keys, for example abc_0 and abc_3.
                        items(
                            count = items.size,
                            key = { index -> items[index].oneId + "_" + index },
                        ) { index ->
                            RelatedDramaItem(
                                vo = items[index],
                                isDark = isDark,
                                modifier = Modifier.clickable {
                                    // The caller's click handler runs before the sheet callback is
                                    // told about the click.
                                    onItemClick(items[index], index)
                                    sheetCallback?.onVideoClick()
                                },
                            )
                        }

                        // 底部占位
                        if (!isLoading && items.isNotEmpty()) {
                            // The footer spans all three columns through maxLineSpan and, as the
                            // last item, is what the scroll-stop check looks for.
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Box(
                                    modifier = Modifier.fillMaxWidth().height(80.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        text = "没有更多内容了",
                                        color = if (isDark) Color.White.copy(alpha = 0.4f) else colorResource(R.color.color_0x4D000000),
                                        fontSize = with(density) { 14.dp.toSp() },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one grid cell: a cropped poster with a corner badge, a single-line title and up to two
 * tags.
 */
@Composable
private fun RelatedDramaItem(
    vo: RecommendShortVideoVO,
    isDark: Boolean,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val posterPlaceholderBg = if (isDark) Color.White.copy(alpha = 0.06f) else colorResource(R.color.color_0xFFF2F2F2)
    val titleColor = if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(R.color.color_0xCC000000)
    val tagColor = if (isDark) Color.White.copy(alpha = 0.3f) else colorResource(R.color.color_0x4D000000)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 封面（固定宽高比）
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f),
        ) {
            // The poster box is as wide as the cell and its height is width divided by the aspect
            // ratio, so a 106 dp cell is about 150 dp tall; Coil decodes at a fixed 400 by 533
            // pixel size in RGB_565, two bytes per pixel instead of four.
            val imageRequest = ImageRequest.Builder(context)
                .data(vo.vertPoster)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .size(400, 533)
                .build()
            // An empty contentDescription is passed; the rounded clip comes before the background,
            // so the placeholder colour shares the poster's corners while loading.
            AsyncImage(
                model = imageRequest,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(posterPlaceholderBg),
                contentScale = ContentScale.Crop,
            )
            // BoxWithConstraints supplies the poster's maximum width and height so the badge can
            // size itself against the poster; text is null, so only the URL feeds it.
            CornerBadge(
                modifier = Modifier.align(Alignment.TopStart),
                url = vo.cornerBadgeUrl,
                text = null,
                fontSize = with(density) { 12.dp.toSp() },
                maxWidth = maxWidth,
                maxHeight = maxHeight,
            )
        }

        // 间距
        Spacer(modifier = Modifier.height(8.dp))

        // 标题
        Text(
            text = vo.title ?: "",
            modifier = Modifier.fillMaxWidth(),
            color = titleColor,
            fontSize = with(density) { 15.dp.toSp() },
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // 间距
        Spacer(modifier = Modifier.height(4.dp))

        // 标签（取前两个）
        val tags = remember(vo.tagList) {
            // Keyed on tagList, so the string is rebuilt only when the list changes; a null list
            // gives an empty string, and ["A","B","C"] gives "A B".
            vo.tagList?.take(2)?.joinToString(" ") ?: ""
        }
        // With no tags the line is left out, so such a cell ends after the title.
        if (tags.isNotEmpty()) {
            Text(
                text = tags,
                modifier = Modifier.fillMaxWidth(),
                color = tagColor,
                fontSize = with(density) { 13.dp.toSp() },
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
