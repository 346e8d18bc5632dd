/*
 * Builds the download management screen: a top bar, a two-tab selector with a sliding underline, a
 * horizontal pager, and a bottom area. Page 0 lists finished downloads from the done view model,
 * and page 1 lists active downloads from the doing view model. The pager's current page decides
 * which view model the top bar, bottom bar and delete dialog act on. Editing lives on the view
 * models: while either one edits, the tab row hides and swiping stops, and item taps toggle ids in
 * selectedIdStateSet instead of opening, pausing or resuming items. A lifecycle observer launches
 * a tracker on every resume.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config.RemoteConfigManager
import app.mainpage.view.CommonDialog
import app.mainpage.view.EmptyScreen
import app.mine.state.DownloadActionTarget
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import download.DownloadManagerBaseViewModel
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pager of the downloaded and downloading lists, followed by the bottom bar (delete button while
 * editing, storage notice otherwise) and the delete and notice dialogs.
 */
@Composable
private fun ColumnScope.Content(
    pagerState: PagerState,
    doneViewModel: DownloadManagerDoneViewModel,
    doingViewModel: DownloadManagerDoingViewModel,
    isDarkMode: Boolean,
) {
    // Text sizes below are given in dp and turned into sp through this density, so the text keeps
    // its dp size whatever the user's font scale is.
    val density = LocalDensity.current

    // Remembered map from page index to a set of string ids, filled lazily by PagerPage. It is a
    // plain map, not snapshot state, so adding ids never causes recomposition. DownloadedCard uses
    // the set as its exposure log, so an id is tracked at most once while this composable stays in
    // composition.
    val collectedListMap = remember { LinkedHashMap<Int, MutableSet<String>>() }

    // Both flags are handed whole to CommonDialog, so the dialog can clear them itself; the if
    // blocks at the end of this function read them to decide whether to compose the dialogs.
    var showTabDelDialog: MutableState<Boolean> = remember { mutableStateOf(false) }
    var showNoticeDialog: MutableState<Boolean> = remember { mutableStateOf(false) }

    // Swiping is disabled while either model is editing, so the user cannot move to the other page
    // while a selection is open.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .weight(
                weight = 1f
            )
            .fillMaxWidth(),
        userScrollEnabled = !doneViewModel.isEditingState
                && !doingViewModel.isEditingState
    ) { index ->
        PagerPage(
            index,
            doneViewModel,
            doingViewModel,
            isDarkMode,
            collectedListMap,
            density)
    }


    // Re-evaluated on every recomposition from the current page, so the delete bar and the delete
    // dialog always target the page on screen.
    val viewModel =
        if (pagerState.currentPage == 0) doneViewModel else doingViewModel

    // True when at least one id is selected. It enables the delete column and sets its alpha to
    // 1.0, versus 0.3 when nothing is selected.
    val hasNoSelect: Boolean = viewModel.selectedIdStateSet.isNotEmpty();

    // While editing, an 80dp delete bar takes the bottom slot. Otherwise the 101dp notice and
    // storage column is shown.
    if (viewModel.isEditingState) {
        var deleteTabControllerBgColor = colorResource(
            if (isDarkMode) {
                Color2.color_0xFF1A1A1A
            } else {
                Color2.color_0xFFFFFFFF
            }
        )

        // The empty, indication-free clickable takes taps anywhere on the bar, so only the inner
        // column's own clickable does anything.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(80.dp)
            .clickable(interactionSource = null, indication = null) {

            }
            .background(
                color = deleteTabControllerBgColor,
            ),
            contentAlignment = Alignment.TopStart,
            content = {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .wrapContentWidth()
                        .fillMaxHeight()
                        .padding(top = 8.dp)
                        .clickable(
                            interactionSource = null,
                            indication = null,
                            enabled = hasNoSelect
                        ) {
                            // Reachable only when hasNoSelect is true, because the clickable's
                            // enabled flag is tied to it.
                            showTabDelDialog.value = true
                        }
                        ,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                    content = {
                        Icon(
                            painter = painterResource(DrawableRes2.ic_delete),
                            contentDescription = "",
                            modifier = Modifier
                                .size(26.dp),
                            tint = colorResource(Color2.color_FF002B)
                                .copy(alpha = if (hasNoSelect) {
                                    1.0f
                                } else {
                                    0.3f
                                })
                        )

                        Text(
                            text = "删除",
                            color = colorResource(Color2.color_FF002B)
                                .copy(alpha = if (hasNoSelect) {
                                    1.0f
                                } else {
                                    0.3f
                                }),
                            fontSize = with(density) {
                                11.dp.toSp()
                            },
                            lineHeight = with(density) {
                                15.dp.toSp()
                            })
                    }
                )
            })
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(101.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {

            // Builds the notice text and attaches a clickable link span to every occurrence of
            // each string in mCanTouchStrings.
            val linkTextUploadingsLink = AnnotatedString.Builder().apply {
                val uploadingLinkString = "找不到已下载内容？查看原因"
                val mCanTouchStrings = listOf(
                    "查看原因"
                )
                append(uploadingLinkString);
                // Remembered, so the same listener instance is reused on every recomposition. This
                // works here because the apply block is inline and still runs in composable
                // context. A click only raises showNoticeDialog.
                val uploadingsRpListener =
                    remember {
                        object : LinkInteractionListener {
                            override fun onClick(link: LinkAnnotation) {
                                showNoticeDialog.value = true
                            }
                        }
                    }
                // Scans each substring for all of its occurrences. For the single one here,
                // indexOf returns 9, so the span covers 9 until 13. The next search starts at 13,
                // returns -1 and ends the loop.
                for (it in mCanTouchStrings) {
                    var startIndex: Int = 0
                    while (startIndex != -1) {
                        startIndex =
                            uploadingLinkString.indexOf(
                                it,
                                startIndex,
                                false
                            );
                        // The search is case-sensitive (ignoreCase false), and -1 means no further
                        // match.
                        if (startIndex != -1) {
                            addLink(
                                clickable = LinkAnnotation.Clickable(
                                    tag = it,
                                    styles = TextLinkStyles(
                                        style = SpanStyle()
                                            .copy(
                                                textDecoration = TextDecoration.Underline,
                                                color = if (isDarkMode) {
                                                    Color.White.copy(alpha = 0.3f)
                                                } else {
                                                    colorResource(Color2.color_0x4D000000)
                                                }
                                            )
                                    ),
                                    linkInteractionListener = uploadingsRpListener
                                ),
                                start = startIndex,
                                end = startIndex + it.length,
                            );
                            // Moving past the match is required. If startIndex stayed the same,
                            // indexOf would find the same occurrence again and the loop would
                            // never end.
                            startIndex = startIndex + it.length;
                        };
                    }
                }
            }.toAnnotatedString()

            // The whole line is drawn in the same dimmed color as the link span, so the underline
            // is what marks the link.
            Text(text = linkTextUploadingsLink,
                modifier = Modifier
                    .padding(top = 24.dp),
                color = if (isDarkMode) {
                    Color.White.copy(alpha = 0.3f)
                } else {
                    colorResource(Color2.color_0x4D000000)
                },
                fontSize = with(density) {
                    12.dp.toSp()
                },
                lineHeight = with(density) {
                    16.dp.toSp()
                })

            // Both sizes always come from the done view model, whichever page is showing.
            Text(
                text = "已占用${doneViewModel.getDownloadedSizeString()} / 可用空间${doneViewModel.getAllSizeString()}",
                modifier = Modifier.padding(top = 8.dp),
                color = if (isDarkMode) {
                    Color.White.copy(alpha = 0.3f)
                } else {
                    colorResource(Color2.color_0x4D000000)
                },
                fontSize = with(density) {
                    12.dp.toSp()
                },
                lineHeight = with(density) {
                    16.dp.toSp()
                }
            )
        }
    }

    // The first callback does nothing. The second hands the current page's view model to
    // reportItemSelected, which casts it to DownloadActionTarget.
    if (showTabDelDialog.value) {
        CommonDialog(
            showTabDelDialog,
            "确认删除",
            "删除全部选中内容",
            "取消",
            "确认删除",
            {

            },
            {
                // viewModel is read when this lambda is built, and swiping is disabled while
                // editing, so it is the model of the page the delete was started from.
                reportItemSelected(viewModel)
            },
            isDarkMode
        )
    }

    // Information dialog with a single acknowledge label and an empty second label. Both of its
    // callbacks do nothing.
    if (showNoticeDialog.value) {
        CommonDialog(
            showNoticeDialog,
            "下载说明",
            "出于安全考虑，已下载内容会绑定账号；如需找回原下载内容，可尝试切换账号。",
            "知道了",
            "",
            {
            },
            {
            },
            isDarkMode
        )
    }
}

/**
 * Renders one pager page. Index 0 uses the done model and any other index uses the doing model. An
 * empty list shows Loading, and a non-empty list shows a LazyColumn filled by addDownloadItems.
 * The page's selection set comes from selectedKeysInPage, so it survives paging back and forth.
 */
@Composable
private fun PagerPage(
    index: Int,
    doneModel: DownloadManagerDoneViewModel,
    doingModel: DownloadManagerDoingViewModel,
    isDark: Boolean,
    selectedKeysInPage: MutableMap<Int, MutableSet<String>>,
    density: Density
) {
    // Each page keeps its own set of selected keys
    val selectedKeys = selectedKeysInPage.getOrPut(index) { mutableSetOf() }
    Column {
        // The page index alone decides which model this page reads.
        val baseModel: DownloadManagerBaseViewModel = if (index == 0) doneModel else doingModel

        // LaunchedEffect here takes one key and a block. Only the list size restarts it: a new
        // DownloadEditStateCleanup object is built on every composition, but as the block it is
        // not compared.
        LaunchedEffect(baseModel.stateList.size, DownloadEditStateCleanup(baseModel))
        // An empty list shows either a spinner or the empty screen, depending on the model's
        // request flag. Loading receives the page index as itemCount.
        if (baseModel.stateList.isEmpty()) {
            Loading(index, baseModel, isDark)
        } else {
            val listState = rememberLazyListState()
            // Relaunches whenever the editing flag flips. The block receives this list state and
            // the doing model alongside the page's own model.
            LaunchedEffect(baseModel.isEditingState, DownloadEditScrollSync(baseModel, listState, doingModel))
            // Page 0 is padded 14dp top and bottom with 20dp gaps between items. Page 1 has no
            // padding and no gaps.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        if (isDark) Color.Black else colorResource(Color2.color_0xFFF7F7F7)
                    ),
                contentPadding = PaddingValues(
                    vertical = if (index == 0) 14.dp else 0.dp
                ),
                verticalArrangement = Arrangement.spacedBy(
                    if (index == 0) 20.dp else 0.dp
                ),
                state = listState,
            ) {
                // isDark fills the parameter named isEditing. addDownloadItems forwards that value
                // as the theme flag of every item and of the footer.
                addDownloadItems(
                    index,
                    doneModel,
                    doingModel,
                    selectedKeys,
                    isDark,
                    density
                )
            }
        }
    }
}
/**
 * 下载记录项
 */
@Composable
private fun LazyItemScope.DoneItem(
    doneModel: DownloadManagerDoneViewModel,
    selectedKeys: MutableSet<String>,
    isDark: Boolean,
    index: Int
) {
    DownloadedCard(
        doneModel,
        doneModel.stateList[index],
        index,
        selectedKeys,
        isDark
    )
}
/**
 * Thin item wrapper that lets the sticky header be declared inside addDownloadItems.
 */
@Composable
private fun LazyItemScope.DoingHeaderItem(
    doingModel: DownloadManagerDoingViewModel,
    isDark: Boolean
) {
    DownloadingHeader(
        doingModel,
        isDark
    )
}
/**
 * Reads the entity at position index from the doing model. Like DoneItem, it relies on the index
 * being inside stateList.
 */
@Composable
private fun LazyItemScope.DoingItem(
    doingModel: DownloadManagerDoingViewModel,
    isDark: Boolean,
    index: Int
) {
    DownloadingCard(
        doingModel,
        doingModel.stateList[index],
        isDark
    )
}
/**
 * Fixed 137dp row with a centered end-of-list text. It is appended after the items on both pages.
 */
@Composable
private fun LazyItemScope.LoadingDoneFooter(
    density: Density,
    isDark: Boolean,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp)
    ) {
        Text(
            text = stringResource(Strings.text_loaddata_done),
            modifier = Modifier.align(Alignment.Center),
            color = colorResource(
                if (isDark) Color2.color_0x66FFFFFF
                else Color2.color_0x66000000
            ),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() }
        )
    }
}

/**
 * Public entry point. It registers the resume observer, creates a two-page pager, and stacks the
 * top bar, the tab row and the content inside status and navigation bar padding.
 */
@Composable
fun DownloadManagerScreen(doneViewModel: DownloadManagerDoneViewModel,doingViewModel: DownloadManagerDoingViewModel){
    // Read from the remote config singleton on each composition of this function and passed down
    // to every child as the theme flag.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    val owner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on the lifecycle owner, so a new owner removes the old observer and registers a new
    // one. The coroutine scope is tied to this composition.
    DisposableEffect(owner) {
        observeLifecycle(owner, coroutineScope, this)
    }
    // The page count lambda gives 2, matching the two titles in the tab row.
    val pagerState = rememberPagerState { getDefaultColumns() }
    val modifier = Modifier
        .statusBarsPadding()
        .navigationBarsPadding()
        .padding(top = 10.08.dp)
        .fillMaxSize()

    Column(
        modifier = modifier.background(
            if (isDarkMode) Color.Black
            else colorResource(id = Color2.color_0xFFF7F7F7)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBar(pagerState,doneViewModel,doingViewModel,isDarkMode)
        // The tab row animates out while either model edits, which happens together with the
        // pager's swipe lock.
        val isEditing = doneViewModel.isEditingState || doingViewModel.isEditingState
        AnimatedVisibility(!isEditing) {
            SelectionBar(pagerState, listOf("已下载", "下载中"), isDarkMode)
        }
        // Content is a ColumnScope extension, so its pager can take weight 1f and leave the
        // fixed-height bottom bar below it.
        Content(pagerState, doneViewModel,doingViewModel, isDarkMode)
    }
}

// Card that draws one downloaded item: its exposure tracking, cover, title, counts, size and
// edit-mode check mark.
@Composable
private fun DownloadedCard(
    model: DownloadManagerDoneViewModel,
    entity: DownloadEntity,
    position: Int,
    exposedIds: MutableSet<String>,
    isDarkTheme: Boolean
) {
    // Density turns the dp corner radius and text sizes into pixels or sp, and context is passed
    // to the image request and to the preview launcher.
    val density = LocalDensity.current
    val context = LocalContext.current

    // Exposure is keyed by oneId and falls back to episodeOneId. When both are null, the tracking
    // below is skipped.
    val oneId = entity.data.oneId ?: entity.data.episodeOneId
    // Keyed on Unit, so this runs each time the item enters composition, including after scrolling
    // back. The shared exposedIds set then stops a second event for the same id.
    LaunchedEffect(Unit) {
        if (oneId == null || exposedIds.contains(oneId)) return@LaunchedEffect
        exposedIds.add(oneId)
        // from_page avoids pointing at this same page. If the last recorded page is
        // offline_download_management, its own from_page is used; otherwise its page is used. For
        // example, {page: offline_download_management, from_page: X} gives X.
        OneTrackAnalytics.track(
            "content_item_expose",
            mutableMapOf<String, Any?>(
                "page" to "offline_download_management",
                "from_page" to lastPageInfo(OneTrackAnalytics)?.let { info ->
                    if (info["page"] == "offline_download_management") {
                        info["from_page"]
                    } else {
                        info["page"]
                    }
                },
                "item_position" to position + 1,
            ).apply {
                // Applied after the fixed keys, so any matching key from the entity's track params
                // replaces page, from_page or item_position.
                putAll(entity.data.toTrackParams())
            },
        )
    }
    Box(
        Modifier
            .fillMaxWidth()
            .height(80.dp)
            .clickable(interactionSource = null, indication = null) { onDoneItemClick(model, entity, context) }
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888. The 400 by 533
            // request size is close to the 3:4 shape of the 57dp by 80dp slot.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(entity.data.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
                contentDescription = entity.data.title,
                modifier = Modifier
                    .width(57.dp)
                    .fillMaxHeight()
                    .clip(
                        RoundedCornerShape(
                            with(density) { 4.57f.dp }
                        )
                    )
                    .background(if (RemoteConfigManager.instance.isHomeDarkMode) Color(0xFF262626) else Color.LightGray),
                contentScale = ContentScale.Crop

            )
            Spacer(modifier = Modifier.width(10.dp))

            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = entity.data.title,
                        color = colorResource(if (isDarkTheme) Color2.color_0xE6FFFFFF else Color2.color_0xFF000000),
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The downloaded part is force-unwrapped here and in the next text, so every
                    // entity in the done list must carry a non-null downloaded value or
                    // composition throws.
                    Text(
                        text = "已下载${entity.downloaded!!.downloadCount.intValue}集·共 ${entity.downloaded!!.allCount} 集",
                        color = colorResource(if (isDarkTheme) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 17.dp.toSp() }
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = entity.downloaded!!.downloadSizeString.value,
                        color = colorResource(if (isDarkTheme) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 17.dp.toSp() }
                    )
                }
            }
            // Selection for finished items is matched by oneId, the same key that onDoneItemClick
            // adds and removes.
            if (model.isEditingState) {
                val painter =
                    if (model.selectedIdStateSet.contains(entity.data.oneId)) painterResource(
                        id = DrawableRes2.ic_mine_download_edit_selected
                    ) else painterResource(
                        id = DrawableRes2.ic_mine_download_edit_unselect
                    )
                Image(
                    painter = painter,
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
    }

}

// Compose screen helpers for the download manager:
// the header bar shown while downloads are running and the loading or empty-state view.

@Composable
private fun DownloadingHeader(model: DownloadManagerDoingViewModel, isDarkMode: Boolean) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(if (isDarkMode) Color.Black else colorResource(Color2.color_0xFFF7F7F7))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // downloadingCount also drives the button label below, so the label and toggleAllDownloads
        // always agree on zero versus non-zero.
        Text(
            text = "${model.downloadingCount}个内容正在下载",
            fontSize = with(density) { 12.dp.toSp() },
            color = colorResource(id = if (isDarkMode) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
            lineHeight = with(density) { 16.dp.toSp() }
        )
        Spacer(modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier
                .wrapContentWidth()
                .height(32.dp)
                .background(
                    color = colorResource(id = if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x0D000000),
                    shape = RoundedCornerShape(6.dp),
                )
                .clickable { toggleAllDownloads(model) }
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = if (model.downloadingCount == 0) "全部开始" else "全部暂停",
                fontSize = with(density) { 12.dp.toSp() },
                color = colorResource(id = if (isDarkMode) Color2.color_0xE6FFFFFF else Color2.color_0xCC000000),
                lineHeight = with(density) { 16.dp.toSp() }
            )
        }
    }
}

/**
 * Empty-page placeholder. While the model's request is loading it shows a centered spinner;
 * otherwise it shows the empty screen. itemCount carries the page index, so 0 picks the
 * no-downloads text and any other value picks the no-active-downloads text.
 */
@Composable
private fun Loading(itemCount: Int, model: DownloadManagerBaseViewModel, isDarkMode: Boolean) {
    if (model.stateRequestLoading) {
        Box(
            modifier = Modifier
                .padding(bottom = 100.dp)
                .fillMaxSize()
                .background(if (isDarkMode) Color.Black else colorResource(Color2.color_0xFFF7F7F7)),
            contentAlignment = Alignment.TopStart,
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    } else {
        Box(
            modifier = Modifier
                .padding(bottom = 100.dp)
                .fillMaxSize()
                .background(if (isDarkMode) Color.Black else colorResource(Color2.color_0xFFF7F7F7)),
            contentAlignment = Alignment.TopStart,
        ) {
            EmptyScreen(
                modifier = Modifier.fillMaxSize(),
                title = "",
                desc = if (itemCount == 0) "暂无已下载内容" else "暂无下载中内容",
                painter = painterResource(DrawableRes2.ic_empty_data),
                isDark = isDarkMode,
            )
        }
    }
}

/**
 * Fills a page's LazyColumn. Page 0 gets the finished items keyed by oneId. Other pages get the
 * active items keyed by episodeOneId, preceded by a sticky header only while the doing model is
 * editing. Both end with the footer. LazyColumn requires keys to be unique, so duplicate ids in a
 * list make it throw.
 */
@OptIn(ExperimentalFoundationApi::class)
fun LazyListScope.addDownloadItems(
    pageIndex: Int,
    doneModel: DownloadManagerDoneViewModel,
    doingModel: DownloadManagerDoingViewModel,
    checkedSet: MutableSet<String>,
    isEditing: Boolean,
    density: Density
) {
    // The page index is the only switch between the two item layouts.
    if (pageIndex == 0) {
        items(
            count = doneModel.stateList.size,
            key = { doneItemKey(doneModel, it) }
        ) {
            DoneItem(doneModel, checkedSet, isEditing, it)
        }
    } else {
        // The header is added only while doingModel.isEditingState is true, and it sticks to the
        // top while the list scrolls.
        if (doingModel.isEditingState) {
            stickyHeader {
                DoingHeaderItem(doingModel, isEditing)
            }
        }

        items(
            count = doingModel.stateList.size,
            key = { doingItemKey(doingModel, it) }
        ) {
            DoingItem(doingModel, isEditing, it)
        }
    }

    // Appended on every page after whatever items were added, including after the header-only
    // case.
    item {
        LoadingDoneFooter(density, isEditing)
    }
}

/**
 * Forces oneId to be non-null, so a finished entity without oneId throws while LazyColumn builds
 * its keys.
 */
fun doneItemKey(callback: DownloadManagerDoneViewModel, position: Int): Any {
    return (callback.stateList[position]).data.oneId!!
}

/**
 * Active items are keyed by episodeOneId, the same id their selection uses.
 */
fun doingItemKey(callback: DownloadManagerDoingViewModel, position: Int): Any {
    return (callback.stateList[position]).data.episodeOneId
}

/**
 * Takes no arguments and does nothing.
 */
fun noOp() {
}

/**
 * Sets the given flag to true, for example to open a dialog bound to it.
 */
fun turnOn(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Sets the given flag to true; the link argument is ignored.
 */
fun onLinkClicked(state: MutableState<Boolean>, it: LinkAnnotation) {
    state.value = true
}

/**
 * Takes no arguments and does nothing.
 */
fun noOpCallback() {
}

/**
 * Tab row with a red underline. Each tab records its x offset and width in pixels after layout. A
 * derived state turns those values and the pager position into the underline's offset and width,
 * and tapping a tab animates the pager through scrollToPage.
 */
@Composable
private fun SelectionBar(state: PagerState, list: List<String>, isDarkMode: Boolean) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Holds the last non-zero scroll fraction for computePageOffsets. The remembered derived state
    // keeps the instance captured on its first composition.
    val offsetRef = Ref.FloatRef()
    offsetRef.element = remember { 0f }

    Column(
        modifier = Modifier
            .padding(start = 18.dp)
            .height(45.dp)
    ) {
        // Snapshot maps keyed by tab index. When onGloballyPositioned fills them, the derived
        // indicator is recomputed.
        val itemOffsets = remember { mutableStateMapOf<Int, Float>() }
        val itemWidths = remember { mutableStateMapOf<Int, Float>() }
        // first: indicator offset in px, second: indicator width in px
        val indicator by remember {
            // Re-evaluated only when a value it reads changes, that is the pager's scroll flag,
            // pages and offset fraction, or the measured maps. The indicator Box below redraws
            // only then.
            derivedStateOf { computePageOffsets(state, offsetRef, itemOffsets, itemWidths) }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Each tab measures itself after layout, and its x position is taken relative to the
            // Row, so the 24dp spacing is part of each offset.
            list.forEachIndexed { index, title ->
                Box(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .onGloballyPositioned { recordPageLayout(itemOffsets, index, itemWidths, it) }
                        .clickable { scrollToPage(scope, state, index) },
                    contentAlignment = Alignment.Center
                ) {
                    val fontSize = with(density) { 16.dp.toSp() }
                    val lineHeight = with(density) { 21.dp.toSp() }
                    // The current tab is bold with full color. Other tabs use medium weight and
                    // 80% alpha.
                    val weight = if (index == state.currentPage) FontWeight.Bold else FontWeight.Medium
                    val color = if (index == state.currentPage) {
                        if (isDarkMode) Color.White else Color.Black
                    } else {
                        if (isDarkMode) {
                            Color.White.copy(alpha = 0.8f)
                        } else {
                            colorResource(Color2.color_0xCC000000)
                        }
                    }
                    Text(
                        text = title,
                        modifier = Modifier,
                        color = color,
                        fontSize = fontSize,
                        fontWeight = weight,
                        lineHeight = lineHeight
                    )
                }
            }
        }

        // Underline indicator, 14dp narrower than the selected tab and centered under it
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .width(with(density) { indicator.second.toDp() })
                .height(3.5.dp)
                .offset(x = with(density) { indicator.first.toDp() })
                .padding(horizontal = max((with(density) { indicator.second.toDp() } - 14.dp) / 2, 0.dp))
                .background(colorResource(Color2.color_0xFFFF002B), RoundedCornerShape(2.dp))
        )
    }
}

/**
 * Casts its argument to DownloadActionTarget, so passing any other type throws ClassCastException.
 */
fun reportItemSelected(target: Any) {
    (target as DownloadActionTarget).reportSelected()
}

/**
 * Header bar. While the current page's model is editing, it shows select all or deselect all, the
 * edit title with the selected count, and a done action. Otherwise it shows back, the screen title
 * and an edit action. Every action except back is disabled and dimmed to 0.3 alpha when the page's
 * list is empty.
 */
@Composable
private fun TopBar(
    pagerState: PagerState,
    doneViewModel: DownloadManagerDoneViewModel,
    doingViewModel: DownloadManagerDoingViewModel,
    isDarkTheme: Boolean
) {
    // Both values are picked by the same page test. targetViewModel gives list access, and
    // actionTarget is the same object seen as DownloadActionTarget.
    val targetViewModel = if (pagerState.currentPage == 0) doneViewModel else doingViewModel
    val actionTarget = ((if (pagerState.currentPage == 0) doneViewModel else doingViewModel) as DownloadActionTarget)
    val density = LocalDensity.current
    // May be null; finishActivity then does nothing.
    val activity = LocalActivity.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 20.dp)
    ) {
        // Edit mode is read from the current page's target only, so the other page's flag does not
        // change this bar.
        if (actionTarget.isEditingState) {
            // The label follows isFullSelectedState, which item taps update through
            // onlyResetFullSelectedChangeState and this text flips through toggleFullSelected.
            Text(
                text = if (actionTarget.isFullSelectedState) "取消全选" else "全选",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        enabled = targetViewModel.stateList.isNotEmpty(),
                        onClick = { toggleFullSelected(actionTarget) }
                    ),
                color = if (targetViewModel.stateList.isNotEmpty()) {
                    if (isDarkTheme) Color.White else colorResource(id = Color2.color_0xFF000000)
                } else {
                    if (isDarkTheme) Color.White.copy(0.3f) else colorResource(id = Color2.color_0x4D000000)
                },
                fontSize = density.run { 17.dp.toSp() },
                lineHeight = density.run { 23.dp.toSp() }
            )
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .wrapContentWidth()
                    .fillMaxHeight()
                    .padding(top = 8.dp)
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = if (pagerState.currentPage == 0) "编辑已下载内容" else "编辑下载中内容",
                    modifier = Modifier
                        .widthIn(max = 200.dp),
                    color = if (isDarkTheme) Color.White else colorResource(id = Color2.color_0xFF000000),
                    fontSize = density.run { 20.dp.toSp() },
                    lineHeight = density.run { 27.dp.toSp() },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Counts the current page's selected ids.
                Text(
                    text = "已选择 ${actionTarget.selectedIdStateSet.size} 个",
                    color = colorResource(
                        id = if (isDarkTheme) {
                            Color2.color_0x99FFFFFF
                        } else {
                            Color2.color_0x99000000
                        }
                    ),
                    fontSize = density.run { 13.dp.toSp() },
                    lineHeight = density.run { 17.dp.toSp() }
                )
            }
            // The done action calls cancel on the target. Whatever cancel does beyond that is up
            // to the target.
            Text(
                text = "完成",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        enabled = targetViewModel.stateList.isNotEmpty(),
                        onClick = { cancelDownloads(actionTarget) }
                    ),
                color = if (targetViewModel.stateList.isNotEmpty()) {
                    if (isDarkTheme) Color.White else colorResource(id = Color2.color_0xFF000000)
                } else {
                    if (isDarkTheme) Color.White.copy(0.3f) else colorResource(id = Color2.color_0x4D000000)
                },
                fontSize = density.run { 17.dp.toSp() },
                lineHeight = density.run { 23.dp.toSp() }
            )
        } else {
            // Non-editing layout: the back icon finishes the hosting activity. In dark mode it is
            // tinted white; otherwise the drawable's own colors are kept.
            val iconBackResName = DrawableRes2.ic_back
            Icon(
                painter = painterResource(iconBackResName),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(28.dp)
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        onClick = {
                            finishActivity(activity)
                        }
                    ),
                tint = if (isDarkTheme) Color.White else Color.Unspecified,
            )
            Text(
                text = "下载管理",
                modifier = Modifier
                    .align(Alignment.Center),
                color = if (isDarkTheme) Color.White else colorResource(id = Color2.color_0xFF000000),
                fontSize = density.run { 20.dp.toSp() },
                lineHeight = density.run { 27.dp.toSp() }
            )
            // Entering edit mode only sets the flag on the current page's model, and it is
            // disabled while that page is empty.
            Text(
                text = "编辑",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        enabled = targetViewModel.stateList.isNotEmpty(),
                        onClick = { enterEditingState(targetViewModel) }
                    ),
                color = if (targetViewModel.stateList.isNotEmpty()) {
                    if (isDarkTheme) Color.White else colorResource(id = Color2.color_0xFF000000)
                } else {
                    if (isDarkTheme) Color.White.copy(0.3f) else colorResource(id = Color2.color_0x4D000000)
                },
                fontSize = density.run { 17.dp.toSp() },
                lineHeight = density.run { 23.dp.toSp() }
            )
        }
    }
}

// 页面回到前台时执行一次: the tracker runs on every ON_RESUME, including the first one after
// composition. The result removes the observer, so it lasts only as long as this owner.
private fun observeLifecycle(
    owner: LifecycleOwner,
    scope: CoroutineScope,
    effectScope: DisposableEffectScope
): DisposableEffectResult {
    // Only ON_RESUME reacts; every other lifecycle event is ignored.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // Each resume launches a new coroutine in the composition's scope, running
            // DownloadPageTracker's block. That scope is cancelled when the screen leaves
            // composition.
            scope.launch(block = DownloadPageTracker())
        }
    }
    // Registered before returning, so the returned result covers exactly this observer.
    owner.lifecycle.addObserver(observer)
    return DisposableLifecycleObserver(owner, observer)
}

// Page 0 shows finished downloads and page 1 shows active ones.
private fun getDefaultColumns(): Int = 2

/**
 * Tapping a finished item. While editing it toggles oneId in the selection; otherwise it opens
 * DownloadPreviewActivity for that id.
 */
private fun onDoneItemClick(model: DownloadManagerDoneViewModel, entity: DownloadEntity, context: Context) {
    if (model.isEditingState) {
        // Removing any id always clears the full-selected flag.
        if (model.selectedIdStateSet.contains(entity.data.oneId)) {
            model.selectedIdStateSet.remove(entity.data.oneId)
            model.onlyResetFullSelectedChangeState(false)
        } else {
            // oneId is force-unwrapped on add. After the add, the flag is true only when the
            // counts match: the third selection out of three items sets it, the second out of
            // three does not.
            model.selectedIdStateSet.add(entity.data.oneId!!)
            model.onlyResetFullSelectedChangeState(model.selectedIdStateSet.size == model.stateList.size)
        }
    } else {
        // A null oneId is passed as an empty string.
        DownloadPreviewActivity.start(
            context,
            entity.data.oneId ?: ""
        )
    }
}

/**
 * Tapping an active item. While editing it toggles episodeOneId in the selection, with the same
 * full-selected rule as finished items. Otherwise the current state text picks the action.
 */
private fun onDoingItemClick(model: DownloadManagerDoingViewModel, entity: DownloadEntity) {
    if (model.isEditingState) {
        if (model.selectedIdStateSet.contains(entity.data.episodeOneId)) {
            model.selectedIdStateSet.remove(entity.data.episodeOneId)
            model.onlyResetFullSelectedChangeState(false)
        } else {
            model.selectedIdStateSet.add(entity.data.episodeOneId)
            model.onlyResetFullSelectedChangeState(model.selectedIdStateSet.size == model.stateList.size)
        }
    } else {
        // Downloading and waiting both pause, paused resumes, and failed retries. Any other state
        // text does nothing. Requires a non-null downloading part.
        when (entity.downloading!!.stateString.value) {
            "下载中" -> model.pause(entity)
            "已暂停" -> model.resume(entity)
            "下载失败" -> model.retry(entity)
            "等待下载" -> model.pause(entity)
        }
    }
}

/**
 * 正在下载中的视频: cover, title and episode, state with bytes, progress bar and, while editing,
 * the check mark.
 */
@Composable
private fun DownloadingCard(
    model: DownloadManagerDoingViewModel,
    entity: DownloadEntity,
    isDarkMode: Boolean,
) {
    // Density scales the text sizes. The downloading part is unwrapped once here, so the card
    // requires it to be non-null.
    val density = LocalDensity.current
    val downloading = entity.downloading!!
    Row(
        Modifier
            .fillMaxWidth()
            .height(100.dp)
            .clickable(interactionSource = null, indication = null) { onDoingItemClick(model, entity) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Passes the poster directly, without the RGB_565 and size settings used for finished
        // cards.
        AsyncImage(
            model = entity.data.vertPoster,
            contentDescription = entity.data.title,
            modifier = Modifier
                .width(60.dp)
                .fillMaxHeight()
                .clip(RoundedCornerShape(4.dp))
                .background(if (isDarkMode) Color(0xFF262626) else Color.LightGray),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // Title and episode number share one line and are cut off with an ellipsis.
            Text(
                text = "${entity.data.title} 第${entity.data.playOrder}集",
                color = colorResource(if (isDarkMode) Color2.color_0xE6FFFFFF else Color2.color_0xFF000000),
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // State text, then downloaded and total byte strings, for example a state label
            // followed by two spaces and then done over total.
            Text(
                text = "${downloading.stateString.value}  ${downloading.bytesString.value}/${downloading.totalBytesString.value}",
                color = colorResource(if (isDarkMode) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() }
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Progress is given as a lambda, so the float state is read when the bar draws rather
            // than when this card composes.
            LinearProgressIndicator(
                progress = { downloading.progress.floatValue },
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(Color2.color_0xFFFF002B),
            )
        }
        // Selection for active items is matched by episodeOneId.
        if (model.isEditingState) {
            Image(
                painter = painterResource(
                    if (model.selectedIdStateSet.contains(entity.data.episodeOneId)) DrawableRes2.ic_mine_download_edit_selected
                    else DrawableRes2.ic_mine_download_edit_unselect
                ),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 10.dp)
                    .size(24.dp)
            )
        }
    }
}

// Nothing downloading starts everything, otherwise everything is paused.
private fun toggleAllDownloads(model: DownloadManagerDoingViewModel) {
    // Any non-zero downloadingCount counts as running, so one active download is enough to make
    // the button pause all.
    if (model.downloadingCount > 0) {
        model.pauseAll()
    } else {
        model.resumeAll()
    }
}

// [Pair.first]: 指示器的横向位置，[Pair.second]: 指示器的宽度
private fun computePageOffsets(
    pagerState: PagerState,
    lastFraction: Ref.FloatRef,
    positions: Map<Int, Float>,
    widths: Map<Int, Float>,
): Pair<Float, Float> {
    // During a scroll the underline is blended between a start tab and a target tab. Example:
    // pages 0 to 1, offset 0.3, tabs at x 0 and 80 and both 64 wide give x 24 and width 64.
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
        // A zero fraction in the middle of a scroll reuses the last non-zero value once and then
        // clears it.
        if (abs(fraction) > 0f) {
            lastFraction.element = fraction
        } else {
            fraction = lastFraction.element
            lastFraction.element = 0f
        }
        // Tabs not measured yet count as width 0 and x 0.
        val currentWidth = widths[currentPage] ?: 0f
        val width = currentWidth + ((widths[targetPage] ?: 0f) - currentWidth) * fraction
        val currentPosition = positions[currentPage] ?: 0f
        val position = currentPosition + ((positions[targetPage] ?: 0f) - currentPosition) * fraction
        return Pair(position, width)
    }
    // When idle, the stored fraction is cleared and the underline snaps to the current tab's
    // measured position and width.
    lastFraction.element = 0f
    return Pair(positions[pagerState.currentPage] ?: 0f, widths[pagerState.currentPage] ?: 0f)
}

private fun recordPageLayout(
    positions: MutableMap<Int, Float>,
    index: Int,
    widths: MutableMap<Int, Float>,
    coordinates: LayoutCoordinates,
) {
    // Size and position are in pixels; x is relative to the parent Row.
    widths[index] = coordinates.size.width.toFloat()
    positions[index] = coordinates.positionInParent().x
}

private fun scrollToPage(scope: CoroutineScope, pagerState: PagerState, index: Int) {
    // Launches the scroll as a coroutine in the tab row's scope, running PagerScrollToPage's block
    // for the tapped index.
    scope.launch(block = PagerScrollToPage(pagerState, index))
}

private fun toggleFullSelected(target: DownloadActionTarget) {
    // Flips the target's full-selected flag.
    target.isFullSelectedState = !target.isFullSelectedState
}

private fun cancelDownloads(target: DownloadActionTarget) {
    // Forwards to the target's cancel.
    target.cancel()
}

private fun finishActivity(activity: Activity?) {
    // Does nothing when no activity is available.
    activity?.finish()
}

private fun enterEditingState(target: DownloadActionTarget) {
    // Sets editing on the given target only.
    target.isEditingState = true
}
