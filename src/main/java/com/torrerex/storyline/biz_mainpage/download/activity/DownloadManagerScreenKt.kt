package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.mainpage.view.CommonDialog
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel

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
    val density = LocalDensity.current

    // Remembered so it outlives recompositions. The same map instance is handed to every pager
    // page.
    val collectedListMap = remember { LinkedHashMap<Any, Any>() }

    // Both dialog flags are remembered here and passed by reference, so the dialogs and the click
    // handlers share one state.
    var showTabDelDialog: MutableState<Boolean> = remember { mutableStateOf(false) }
    var showNoticeDialog: MutableState<Boolean> = remember { mutableStateOf(false) }

    // Swiping is locked while either list is in edit mode, so the page, and with it the view model
    // chosen below, cannot change mid-selection.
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
        contentPage(
            collectedListMap,
            doneViewModel,
            doingViewModel,
            isDarkMode,
            density,
            this@HorizontalPager,
            index)
    }


    // Page 0 is the downloaded list and any other index is the downloading list. The bottom bar
    // and the delete confirmation both act on this view model.
    val viewModel =
        if (pagerState.currentPage == 0) doneViewModel else doingViewModel

    // True once the visible page has at least one selected id. It enables the delete button and
    // switches its tint from 30% to full alpha.
    val hasNoSelect: Boolean = viewModel.selectedIdStateSet.isNotEmpty();

    if (viewModel.isEditingState) {
        var deleteTabControllerBgColor = colorResource(
            if (isDarkMode) {
                Color2.color_0xFF1A1A1A
            } else {
                Color2.color_0xFFFFFFFF
            }
        )

        // The empty clickable takes taps anywhere on the 80dp bar outside the delete button, so
        // they do not fall through to the content behind it.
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
                            // Only reachable while something is selected, because the click is
                            // disabled otherwise.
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
                                    // Full strength when at least one item is selected.
                                    1.0f
                                } else {
                                    // Dimmed to 30% when nothing is selected, matching the
                                    // disabled click.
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
                                // Converting dp to sp through the density keeps the label at a
                                // fixed size whatever the system font scale is.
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

            val linkTextUploadingsLink = AnnotatedString.Builder().apply {
                val uploadingLinkString = "找不到已下载内容？查看原因"
                val mCanTouchStrings = listOf(
                    "查看原因"
                )
                append(uploadingLinkString);
                val uploadingsRpListener =
                    remember {
                        object : LinkInteractionListener {
                            override fun onClick(link: LinkAnnotation) {
                                showNoticeDialog.value = true
                            }
                        }
                    }
                // Each entry is underlined and made clickable wherever it occurs in the sentence.
                // For the single entry, "查看原因" starts at index 9 of the 13-character string,
                // giving the range 9 to 13.
                for (it in mCanTouchStrings) {
                    var startIndex: Int = 0
                    // Ends when indexOf returns -1, meaning no further match.
                    while (startIndex != -1) {
                        startIndex =
                            uploadingLinkString.indexOf(
                                it,
                                startIndex,
                                false
                            );
                        if (startIndex != -1) {
                            addLink(
                                url = LinkAnnotation.Clickable(
                                    tag = it,
                                    styles = TextLinkStyles(
                                        style = SpanStyle()
                                            .copy(
                                                textDecoration = TextDecoration.Underline,
                                                color = if (isDarkMode) {
                                                    // The link colour matches the surrounding notice
                                                    // text in each theme. Only the underline sets it
                                                    // apart.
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
                            // Moving past the match before searching again stops the same
                            // occurrence being found forever. It also keeps link ranges from
                            // overlapping.
                            startIndex = startIndex + it.length;
                        };
                    }
                }
            }.toAnnotatedString()

            // Tapping the underlined part opens the account-binding notice dialog.
            Text(text = linkTextUploadingsLink,
                modifier = Modifier
                    .padding(top = 24.dp),
                color = if (isDarkMode) {
                    Color.White.copy(alpha = 0.3f)
                } else {
                    colorResource(Color2.color_0x4D000000)
                },
                fontSize = with(density) {
                    // Fixed 12dp text with a 16dp line height, again unaffected by font scale.
                    12.dp.toSp()
                },
                lineHeight = with(density) {
                    16.dp.toSp()
                })

            // Storage figures always come from the downloaded-list view model, whichever page is
            // showing.
            Text(
                text = "已占用${doneViewModel.downloadedSizeString} / 可用空间${doneViewModel.allSizeString}",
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

    // Shown while the flag is true. Confirming reports the selection of whichever view model the
    // current page picked above.
    if (showTabDelDialog.value) {
        CommonDialog(
            showDialog = showTabDelDialog,
            title = "确认删除",
            message = "删除全部选中内容",
            cancelText = "取消",
            confirmText = "确认删除",
            onCancelClick = {

            },
            onConfirmClick = {
                viewModel.reportSelectedItem()
            },
            isDarkMode = isDarkMode
        )
    }

    // Informational only. Both click handlers are empty, so the dialog just closes through its
    // shared flag.
    if (showNoticeDialog.value) {
        CommonDialog(
            showDialog = showNoticeDialog,
            title = "下载说明",
            message = "出于安全考虑，已下载内容会绑定账号；如需找回原下载内容，可尝试切换账号。",
            cancelText = "知道了",
            confirmText = "",
            onCancelClick = {
            },
            onConfirmClick = {
            },
            isDarkMode = isDarkMode
        )
    }
}
