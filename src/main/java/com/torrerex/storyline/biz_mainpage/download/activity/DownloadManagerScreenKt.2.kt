package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import download.DownloadManagerBaseViewModel
import app.res.Color2
import app.res.Strings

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
        // Page 0 shows finished downloads and every other index shows downloads in progress. The
        // done page also gets 14.dp vertical padding and 20.dp spacing, while the in-progress page
        // gets neither.
        val baseModel: DownloadManagerBaseViewModel = if (index == 0) doneModel else doingModel

        // Keyed on the list size, so the edit-state cleanup runs again whenever items are added or
        // removed, including when the list becomes empty.
        LaunchedEffect(baseModel.stateList.size, DownloadEditStateCleanup(baseModel))
        // An empty list shows the Loading view in place of the list, so an empty page never
        // creates a LazyColumn or its scroll state.
        if (baseModel.stateList.isEmpty()) {
            Loading(index, baseModel, isDark)
        } else {
            val listState = rememberLazyListState()
            // Keyed on the editing flag, so the scroll sync runs each time editing is switched on
            // or off. The list state is remembered only in this branch, so it is recreated after
            // the list has been empty.
            LaunchedEffect(baseModel.isEditingState, DownloadEditScrollSync(baseModel, listState, doingModel))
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
    // Index must be within doneModel.stateList, or the lookup throws. The whole selectedKeys set
    // of the page goes to the card as well.
    DownloadedCard(
        doneModel,
        doneModel.stateList[index],
        index,
        selectedKeys,
        isDark
    )
}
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
@Composable
private fun LazyItemScope.DoingItem(
    doingModel: DownloadManagerDoingViewModel,
    isDark: Boolean,
    index: Int
) {
    // Index must be within doingModel.stateList. In-progress cards take no selection set, so only
    // done items can be selected.
    DownloadingCard(
        doingModel,
        doingModel.stateList[index],
        isDark
    )
}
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
