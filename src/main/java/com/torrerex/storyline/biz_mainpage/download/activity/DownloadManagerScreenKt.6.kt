package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import app.res.Color2
import app.mine.state.DownloadActionTarget
import kotlin.jvm.internal.Ref

/**
 * Page 0 lists finished downloads and any other index lists downloads in progress. A trailing item
 * is always appended after either list.
 */
@OptIn(ExperimentalFoundationApi::class)
fun LazyListScope.addDownloadItems(
    pageIndex: Int,
    doneModel: DownloadManagerDoneViewModel,
    doingModel: DownloadManagerDoingViewModel,
    checkedSet: Set<Any>,
    isEditing: Boolean,
    density: Density
) {
    if (pageIndex == 0) {
        items(
            count = doneModel.stateList.size,
            key = { doneItemKey(doneModel, it) }
        ) {
            // Done items take the checked set so they can draw their selection state; doing items
            // receive no such set.
            doneItemContent(doneModel, checkedSet, isEditing, this, it)
        }
    } else {
        // The header is added only while the in-progress model reports editing, so the list has
        // one fewer entry outside edit mode.
        if (doingModel.isEditingState) {
            stickyHeader {
                doingHeaderContent(doingModel, isEditing, this, it)
            }
        }

        items(
            count = doingModel.stateList.size,
            key = { doingItemKey(doingModel, it) }
        ) {
            doingItemContent(doingModel, isEditing, this, it)
        }
    }

    // Appended after both pages' items, so it sits at the end of whichever list is showing.
    item {
        densityItemContent(density, isEditing, this)
    }
}

fun doneItemKey(callback: DownloadManagerDoneViewModel, position: Int): Any {
    // Throws a NullPointerException when the item's oneId is null, so every finished item must
    // carry one; it also has to be unique within the list, because Compose rejects duplicate keys.
    return (callback.stateList[position]).data.oneId!!
}

fun doingItemKey(callback: DownloadManagerDoingViewModel, position: Int): Any {
    // Keys for in-progress rows must be unique within the list, or Compose rejects them; a
    // repeated episodeOneId would break the list.
    return (callback.stateList[position]).data.episodeOneId
}

fun noOp() {
}

fun turnOn(state: MutableState<Boolean>) {
    state.value = true
}

fun onLinkClicked(state: MutableState<Boolean>, it: LinkAnnotation) {
    state.value = true
}

fun noOpCallback() {
}

@Composable
private fun SelectionBar(state: PagerState, list: List<String>, isDarkMode: Boolean) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // A fresh Ref is created on every recomposition, and only its starting value is remembered.
    // The derivedStateOf block keeps the Ref from the first composition.
    val offsetRef = Ref.FloatRef()
    offsetRef.element = remember { 0f }

    Column(
        modifier = Modifier
            .padding(start = 18.dp)
            .height(45.dp)
    ) {
        // Both maps are keyed by tab index and filled from layout callbacks, so the indicator has
        // no real position until each tab has been laid out once.
        val itemOffsets = remember { mutableStateMapOf<Int, Float>() }
        val itemWidths = remember { mutableStateMapOf<Int, Float>() }
        // first: indicator offset in px, second: indicator width in px
        val indicator by remember {
            derivedStateOf { computePageOffsets(state, offsetRef, itemOffsets, itemWidths) }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            list.forEachIndexed { index, title ->
                Box(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .onGloballyPositioned { recordPageLayout(itemOffsets, index, itemWidths, it) }
                        .clickable { scrollToPage(scope, state, index) },
                    contentAlignment = Alignment.Center
                ) {
                    // Sizes are converted from dp, so the tab text ignores the user's font scale.
                    val fontSize = with(density) { 16.dp.toSp() }
                    val lineHeight = with(density) { 21.dp.toSp() }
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
 * Throws a ClassCastException unless the target is a DownloadActionTarget.
 */
fun reportItemSelected(target: Any) {
    (target as DownloadActionTarget).reportSelected()
}
