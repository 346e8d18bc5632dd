package com.torrerex.storyline.biz_mainpage.download.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import download.DownloadManagerBaseViewModel
import kotlin.math.abs
import kotlinx.coroutines.launch

@Composable
private fun ColumnScope.Content(
    pagerState: PagerState,
    doneModel: DownloadManagerDoneViewModel,
    doingModel: DownloadManagerDoingViewModel,
    showText: Boolean,
) {
    TopBar(pagerState, doneModel, doingModel, showText)
    SelectionBar(pagerState, listOf("已下载", "下载中"), showText)
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.weight(1f),
    ) { page ->
        if (page == 0) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                doneModel.stateList.forEachIndexed { index, entity ->
                    DownloadedCard(
                        doneModel,
                        entity,
                        index,
                        doneModel.selectedIdStateSet,
                        index == 0 || index == doneModel.stateList.lastIndex,
                    )
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                Loading(doingModel.downloadingCount, doingModel, showText)
                DownloadingHeader(doingModel, showText)
                doingModel.stateList.forEach { entity ->
                    DownloadingCard(doingModel, entity, showText)
                }
            }
        }
    }
}

@Composable
fun DownloadManagerScreen(
    doneModel: DownloadManagerDoneViewModel,
    doingModel: DownloadManagerDoingViewModel,
) {
    val owner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // The observer is added here, and DisposableLifecycleObserver is the effect's disposal result,
    // so the observer lasts only as long as this owner.
    DisposableEffect(owner) {
        // 页面回到前台时执行一次
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // This runs on every ON_RESUME, including the first one after composition, not
                // only on a return from the background.
                scope.launch(block = DownloadPageTracker())
            }
        }
        owner.lifecycle.addObserver(observer)
        DisposableLifecycleObserver(owner, observer)
    }
    // The pager count is fixed at 2 to match the two tab titles. Page 0 shows finished downloads
    // and page 1 shows active ones.
    val pagerState = rememberPagerState { 2 }
    Column(modifier = Modifier.fillMaxSize()) {
        Content(pagerState, doneModel, doingModel, true)
    }
}

@Composable
private fun DownloadedCard(
    model: DownloadManagerDoneViewModel,
    entity: DownloadEntity,
    index: Int,
    selectedIds: Set<String>,
    isFirstLast: Boolean,
) {
    val context = LocalContext.current
    DownloadedCard(
        checkState = selectedIds.contains(entity.data.oneId),
        data = entity.data,
        totalLength = entity.totalLength,
        onClick = {
            if (model.isEditingState) {
                if (model.selectedIdStateSet.contains(entity.data.oneId)) {
                    model.selectedIdStateSet.remove(entity.data.oneId)
                    model.onlyResetFullSelectedChangeState(false)
                } else {
                    // This branch is only reached when the id is not yet in the set. The non-null
                    // assertion throws if oneId is null, whereas the preview branch below falls
                    // back to an empty string.
                    model.selectedIdStateSet.add(entity.data.oneId!!)
                    // Select-all is turned on only when the selection size equals the list size,
                    // which assumes every selected id is still present in the list.
                    model.onlyResetFullSelectedChangeState(model.selectedIdStateSet.size == model.stateList.size)
                }
            } else {
                DownloadPreviewActivity.start(
                    context,
                    entity.data.oneId ?: ""
                )
            }
        },
        isFullSelected = model.isFullSelectedState,
        isEditing = model.isEditingState,
    )
}


/**
 * 正在下载中的视频
 */
@Composable
private fun DownloadingCard(
    model: DownloadManagerDoingViewModel,
    entity: DownloadEntity,
    showText: Boolean,
) {
    DownloadingCard(
        checkState = model.selectedIdStateSet.contains(entity.data.episodeOneId),
        data = entity.data,
        progress = { entity.downloading!!.progress.floatValue },
        onClick = {
            if (model.isEditingState) {
                if (model.selectedIdStateSet.contains(entity.data.episodeOneId)) {
                    model.selectedIdStateSet.remove(entity.data.episodeOneId)
                    model.onlyResetFullSelectedChangeState(false)
                } else {
                    model.selectedIdStateSet.add(entity.data.episodeOneId)
                    model.onlyResetFullSelectedChangeState(model.selectedIdStateSet.size == model.stateList.size)
                }
            } else {
                // These cases match the exact status strings set on the entity. Any other string
                // makes the tap do nothing.
                when (entity.downloading!!.stateString.value) {
                    "下载中" -> model.pause(entity)
                    "已暂停" -> model.resume(entity)
                    "下载失败" -> model.retry(entity)
                    "等待下载" -> model.pause(entity)
                }
            }
        },
        canPause = entity.downloading!!.canPause,
        totalLength = entity.totalLength,
        speed = entity.downloading!!.speed.value,
        showText = showText,
        isEditing = model.isEditingState,
    )
}


@Composable
private fun DownloadingHeader(
    model: DownloadManagerDoingViewModel,
    showText: Boolean,
) {
    DownloadingHeader(
        showText = showText,
        checkState = model.isFullSelectedState,
        downloadingCount = model.downloadingCount,
        isCheckState = model.isEditingState,
        switch = {
            if (model.downloadingCount > 0) {
                model.pauseAll()
            } else {
                model.resumeAll()
                model.cancel()
            }
        }
    )

}

/**
 * 显示［正在缓存视频 * 条］
 */
@Composable
private fun Loading(
    count: Int,
    model: DownloadManagerBaseViewModel,
    showText: Boolean,
) {
    // The count argument is shown, but the visibility check reads the model's own
    // downloadingCount.
    if (model.downloadingCount > 0) Loading(
        count = count,
        showText = showText
    )
}

/**
 * 页面标签栏，指示器跟随页面滚动在标签之间移动
 */
@Composable
private fun SelectionBar(
    pagerState: PagerState,
    titles: List<String>,
    showText: Boolean,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // 各标签的宽度与在父布局中的横向位置
    val widths = remember { mutableStateMapOf<Int, Float>() }
    val positions = remember { mutableStateMapOf<Int, Float>() }
    // 最近一次非零的滚动进度，滚动停在整页时再沿用一次
    var lastFraction = 0f
    // [Pair.first]: 指示器的横向位置，[Pair.second]: 指示器的宽度
    val indicator by remember {
        derivedStateOf {
            if (pagerState.isScrollInProgress) {
                var fraction = pagerState.currentPageOffsetFraction
                // 滚动起始页
                val currentPage = if (pagerState.currentPage != pagerState.targetPage) {
                    pagerState.currentPage
                } else if (fraction > 0f) {
                    pagerState.currentPage + 1
                } else if (fraction < 0f) {
                    pagerState.currentPage - 1
                } else {
                    pagerState.currentPage
                }
                // 滚动目标页
                val targetPage = if (pagerState.targetPage != currentPage) {
                    pagerState.targetPage
                } else if (fraction > 0f) {
                    currentPage + 1
                } else if (fraction < 0f) {
                    currentPage - 1
                } else {
                    currentPage
                }
                // 换算成从起始页到目标页的进度
                if (targetPage > currentPage) {
                    if (fraction < 0f) {
                        fraction += 1
                    }
                } else if (fraction <= 0f) {
                    fraction = -fraction
                } else {
                    fraction = 1 - fraction
                }
                // A zero fraction in mid-scroll would snap the indicator back to the start tab for
                // one frame, so the last non-zero value is reused once and then cleared.
                if (abs(fraction) > 0f) {
                    lastFraction = fraction
                } else {
                    fraction = lastFraction
                    lastFraction = 0f
                }
                // Widths and positions are filled only after the tabs are first laid out, so
                // missing entries fall back to 0 and the indicator starts with no width at the
                // left edge.
                val currentWidth = widths[currentPage] ?: 0f
                // Linear interpolation between the two tabs. Example: widths 100 and 140 at
                // fraction 0.25 give 100 + 40 * 0.25 = 110.
                val width = currentWidth + ((widths[targetPage] ?: 0f) - currentWidth) * fraction
                val currentPosition = positions[currentPage] ?: 0f
                val position = currentPosition + ((positions[targetPage] ?: 0f) - currentPosition) * fraction
                Pair(position, width)
            } else {
                // When no scroll is in progress, the indicator sits exactly on the current tab,
                // and the saved fraction is cleared so that the next swipe does not reuse it.
                lastFraction = 0f
                Pair(positions[pagerState.currentPage] ?: 0f, widths[pagerState.currentPage] ?: 0f)
            }
        }
    }
    Column {
        Row {
            titles.forEachIndexed { index, title ->
                Text(
                    text = title,
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            widths[index] = coordinates.size.width.toFloat()
                            // The indicator Box shares the parent Column with the Row of tabs, so
                            // the x position taken relative to the Row lines up with the Box
                            // offset.
                            positions[index] = coordinates.positionInParent().x
                        }
                        .clickable {
                            scope.launch(block = PagerScrollToPage(pagerState, index))
                        },
                )
            }
        }
        Box(
            modifier = Modifier
                .offset(x = with(density) { indicator.first.toDp() })
                .width(with(density) { indicator.second.toDp() })
                .height(2.dp)
                .background(Color.White),
        )
    }
}

@Composable
private fun TopBar(
    pagerState: PagerState,
    doneModel: DownloadManagerDoneViewModel,
    doingModel: DownloadManagerDoingViewModel,
    showText: Boolean,
) {
    val activity = LocalContext.current as? Activity
    // 当前页面对应的 ViewModel
    val model = if (pagerState.currentPage == 0) doneModel else doingModel
    DownloadingTopBar(
        title = "下载管理",
        isEditing = model.isEditingState,
        isFullSelected = model.isFullSelectedState,
        onFullSelectClick = { model.isFullSelectedState = !model.isFullSelectedState },
        onCancelClick = { model.cancel() },
        onBackClick = { activity?.finish() },
        onEditClick = { model.isEditingState = true },
    )
}
