package stranger.detail

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.mainpage.view.NoNetworkScreen
import coil.compose.AsyncImage
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel.StrangerViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** What the view model calls on its scroll-idle listeners: the indices of the videos now in view. */
typealias OnScrollIdleListener = suspend (List<Int>) -> Unit

/**
 * Another user's public page: the profile with its follow button, then the dramas the user has
 * made public, three a row, loading more at the end.
 */
@Composable
fun StrangerDetailScreen(viewModel: StrangerViewModel, isDark: Boolean, backPressed: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = rememberLazyGridState()
    val list = viewModel.videosStateList
    val textColor = if (isDark) Color.White else Color.Black
    // Also used as the placeholder background behind images.
    val subColor = textColor.copy(alpha = 0.5f)

    // Keyed on Unit, so toasts are collected once for as long as the screen stays composed.
    LaunchedEffect(Unit) {
        viewModel.toastEvent.collect(ToastEventCollector(context))
    }
    LaunchedEffect(state) {
        // distinctUntilChanged passes on only the starts and stops of scrolling, not every frame.
        @Suppress("UNCHECKED_CAST")
        FilteredFlow(
            snapshotFlow { state.isScrollInProgress }.distinctUntilChanged(),
            list as SnapshotStateList<CollectRespData?>
        ).collect(ViewportEndCollector(state, viewModel))
    }
    LaunchedEffect(state) {
        // Grid index 0 is the profile, so video i sits at grid index i + 1. With 12 videos the
        // last one is grid index 12, and seeing it loads more. Nothing loads while the list is
        // empty.
        snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .distinctUntilChanged()
            .collect { last -> if (list.isNotEmpty() && last >= list.size) viewModel.loadMoreCollections() }
    }
    // Reruns when the video count changes, so a new page reports what is in view without waiting
    // for a scroll to stop.
    LaunchedEffect(list.size) {
        if (list.isNotEmpty()) loadVisibleItems(state, state.layoutInfo.viewportEndOffset, viewModel)
    }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回",
            tint = textColor,
            modifier = Modifier.padding(16.dp).size(24.dp).clickable { backPressed() }
        )
        val info = viewModel.strangerInfo
        // Order matters. With no network the retry screen wins, even over loaded info. The spinner
        // shows only before any info exists. With loading over and still no info, the failure text
        // shows.
        when {
            !viewModel.isNetworkConnectedState.value ->
                NoNetworkScreen(Modifier.fillMaxSize(), isDark) { viewModel.loadData() }

            viewModel.stateLoadingStrangerInfo && info == null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(Modifier.size(28.dp), color = Color.LightGray)
            }

            info == null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text("加载失败", color = subColor, fontSize = 14.sp)
            }

            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                state = state,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp)
            ) {
                // Spans all three columns as grid item 0, which shifts every video's grid index by
                // one.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AsyncImage(
                                model = info.avatarUrl,
                                contentDescription = info.userName,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(64.dp).clip(CircleShape).background(subColor)
                            )
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(info.userName ?: "", color = textColor, fontSize = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                if (!info.badgeLogoNameStr.isNullOrBlank()) {
                                    Text(
                                        info.badgeLogoNameStr,
                                        color = Color(0xFFFF8A00),
                                        fontSize = 12.sp,
                                        modifier = Modifier.clickable { scope.launch { MedalClickTracker().track() } }
                                    )
                                }
                            }
                            // There is no follow button on one's own page.
                            if (!viewModel.isOwn) {
                                Text(
                                    text = viewModel.followStatusToText(),
                                    color = if (viewModel.isFollow()) subColor else Color.White,
                                    fontSize = 14.sp,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(16.dp))
                                        .background(if (viewModel.isFollow()) subColor.copy(alpha = 0.15f) else Color(0xFFFF4D4F))
                                        .clickable { viewModel.followUser() }
                                        .padding(horizontal = 16.dp, vertical = 6.dp)
                                )
                            }
                        }
                        if (!info.userInfo.isNullOrBlank()) {
                            Text(info.userInfo, color = subColor, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp))
                        }
                        Text(
                            "${info.followCount ?: 0} 关注  ${info.fansCount ?: 0} 粉丝  ${info.likeCount ?: 0} 获赞",
                            color = textColor,
                            fontSize = 13.sp,
                            modifier = Modifier.padding(top = 12.dp)
                        )
                    }
                }
                itemsIndexed(list, contentType = { _, _ -> "video" }) { index, data ->
                    DisposableEffect(data) {
                        // Keyed on data: when a slot shows another video, the old listener is
                        // removed and a new one is added.
                        val listener: OnScrollIdleListener = ExposeTracker(index, data)::track
                        viewModel.addScrollIdleListener(listener)
                        onDispose { ScrollIdleListenerDisposer(viewModel, listener).dispose() }
                    }
                    Column(Modifier.clickable {
                        // Page info is read at tap time, before the tracking coroutine starts. The
                        // play position is 1-based, and a missing id is passed as an empty string.
                        val pageEntity = OneTrackAnalytics.lastPageInfo()
                        scope.launch { ItemClickTracker(data, pageEntity, index).track() }
                        PlayDetailActivity.startPlayDetail(context, data.shortVideoOneId ?: "", index + 1)
                    }) {
                        AsyncImage(
                            model = data.vertPoster,
                            contentDescription = data.title,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(8.dp)).background(subColor)
                        )
                        Text(data.title ?: "", color = textColor, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
                    }
                }
                when {
                    // The loading row wins over the end row, and the end row needs at least one
                    // video.
                    viewModel.stateMoreLoading -> item(span = { GridItemSpan(maxLineSpan) }, content = StrangerDetailSingletons.loadingItem)
                    viewModel.stateMoreDone && list.isNotEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(Modifier.fillMaxWidth().height(80.dp), Alignment.Center) {
                            Text("没有更多内容了", color = subColor, fontSize = 14.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Tells the view model which videos are at least half in view; grid item 0 is the profile, so
 * the video index is one less than the grid index.
 */
internal fun loadVisibleItems(state: LazyGridState, viewportEndOffset: Int, model: StrangerViewModel) {
    val start = state.layoutInfo.viewportStartOffset
    // Zero-height items are dropped before dividing by the height. An item counts when more than
    // half of it is inside: 250 of 400 px gives 0.625, while exactly half does not count. Mapping
    // to index − 1 and keeping only valid indices drops the profile (−1) and any footer row.
    val visible = state.layoutInfo.visibleItemsInfo.filter { it.size.height > 0 }.filter {
        val top = maxOf(it.offset.y, start)
        val bottom = minOf(it.offset.y + it.size.height, viewportEndOffset)
        (bottom - top).toFloat() / it.size.height > 0.5f
    }.map { it.index - 1 }.filter { it in model.videosStateList.indices }
    model.onScrollIdle(visible)
}
