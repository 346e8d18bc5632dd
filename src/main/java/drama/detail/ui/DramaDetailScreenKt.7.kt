package drama.detail.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.config.RemoteConfigManager
import app.selritro.SelriTroManager
import app.mainpage.view.CommonDialog
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun DramaDetailScreen(
    selriTroManager: SelriTroManager,
    viewModel: DramaDetailActViewModel,
    oneId: String,
    source: Color,
    onBackClick: () -> Unit,
    selriTroClick: () -> Unit,
    onShareClick: () -> Unit,
    onCommentClick: ((CommentEntity) -> Unit)?,
    onCommentLongPress: ((CommentEntity) -> Unit)?,
    onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val expanded = remember { mutableStateOf(false) }
    // The status bar height comes from BarUtils in pixels, so it is converted to dp here for the
    // top padding of the column.
    val topPadding = density.run { BarUtils.getStatusBarHeight().toDp() }
    val isDarkTheme = RemoteConfigManager.instance.isHomeDarkMode()

    // listen Toast
    LaunchedEffect(Unit) {
        viewModel.toastEvent.collect { toast ->
            // simple Toast display using Android Toast
            val msg = toast
            // Null toast events are ignored, so only non-null messages are shown.
            if (msg != null) android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
    }


    // The same grid state drives the title fade, the load trigger and the content grid, so it must
    // be created once and passed into ContentView.
    val lazyListState = rememberLazyStaggeredGridState()

    // scroll threshold (px)
    val scrollThresholdPx = density.run { 100.dp.toPx() }
    // whether scrolled past threshold
    val isScrolledThreshold = remember {
        derivedStateOf {
            val firstIndex = lazyListState.firstVisibleItemIndex
            val firstOffset = lazyListState.firstVisibleItemScrollOffset
            // Once the first visible item is past index 0 the distance counts as the full
            // threshold, because offsets of earlier items are no longer known; e.g. index 2 with
            // offset 10 still reads as scrolled.
            val currentDistance = if (firstIndex > 0) scrollThresholdPx else firstOffset.toFloat()
            currentDistance >= scrollThresholdPx
        }
    }
    // animate title alpha based on scroll and reviewer expansion
    val titleAlpha by animateFloatAsState(
        targetValue = if (viewModel.stateSelriTroExpanded || isScrolledThreshold.value) 1f else 0f,
        label = "titleAlpha"
    )

    // load more comments when scrolling near the end of the list
    LaunchedEffect(lazyListState) {
        // This check only runs when scrolling starts, since distinctUntilChanged passes just the
        // true/false transitions; a single long fling reaching the end does not trigger a load
        // until the next scroll.
        snapshotFlow { lazyListState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { scrolling ->
                if (scrolling) {
                    val layoutInfo = lazyListState.layoutInfo
                    val totalCount = layoutInfo.totalItemsCount
                    val lastVisible = lazyListState.firstVisibleItemIndex +
                        layoutInfo.visibleItemsInfo.size
                    // Requires a non-empty list whose end is within the visible range;
                    // firstVisibleItemIndex plus visible count overshoots in a staggered grid, so
                    // loading may start a little before the true end.
                    if (totalCount in 1..lastVisible) {
                        viewModel.getDramaCommentList()
                    }
                }
            }
    }
    // Render UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(top = topPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // titleAlpha fades the title in when the review panel is expanded or the list has scrolled
        // 100dp.
        TopBar(viewModel, onBackClick, onShareClick, titleAlpha)
        ContentView(
            selriTroManager,
            viewModel, source, expanded, selriTroClick, onCommentClick,
            onCommentLongPress, onReplyClick, lazyListState
        )
    }

    // The dialog is shown while expanded is true; passing the same state as showDialog lets the
    // dialog close itself by clearing it.
    if (expanded.value) {
        CommonDialog(
            showDialog = expanded,
            title = "剧评家",
            content = "围观平台的剧评家，是来自于在艺术、文学、音乐、电影、戏剧、时尚、建筑等各行各业有一定影响力的一拨人",
            dismissButtonText = "知道了",
            confirmButtonText = "",
            onDismiss = {}, onConfirm = {},
            isDarkTheme = isDarkTheme,
            contentTextAlign = TextAlign.Start)
    }
}
