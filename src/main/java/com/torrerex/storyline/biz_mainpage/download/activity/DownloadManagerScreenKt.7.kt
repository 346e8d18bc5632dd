package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import app.mine.state.DownloadActionTarget
import androidx.activity.compose.LocalActivity

@Composable
private fun TopBar(
    pagerState: PagerState,
    doneViewModel: DownloadManagerDoneViewModel,
    doingViewModel: DownloadManagerDoingViewModel,
    isDarkTheme: Boolean
) {
    // Page 0 is the finished-downloads list and any other page is the in-progress list; every
    // control in the bar reads state from whichever view model this picks.
    val targetViewModel = if (pagerState.currentPage == 0) doneViewModel else doingViewModel
    // The same page test is repeated so selection and editing calls go through the
    // DownloadActionTarget cast; the cast throws if either view model stops implementing it.
    val actionTarget = ((if (pagerState.currentPage == 0) doneViewModel else doingViewModel) as DownloadActionTarget)
    // Font sizes are given in dp and converted to sp through the current density, so text ignores
    // the user's font scale; for example, 17dp at any font scale stays 17dp tall.
    val density = LocalDensity.current
    val activity = LocalActivity.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 20.dp)
    ) {
        // Editing mode replaces the back, title and edit controls with select-all, a selection
        // count and done, so one page's editing flag decides the whole bar.
        if (actionTarget.isEditingState()) {
            // With an empty list, select-all is disabled and drawn at 30% opacity; the same
            // enabled and color test is used by the done and edit buttons.
            Text(
                text = if (actionTarget.isFullSelectedState()) "取消全选" else "全选",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .clickable(
                        interactionSource = null,
                        indication = null,
                        enabled = targetViewModel.stateList.isNotEmpty(),
                        onClick = { toggleFullSelected(actionTarget) }
                    ),
                color = if (targetViewModel.stateList.isNotEmpty()) {
                    // Dark theme uses plain white; the light theme takes its color from the app's
                    // resources.
                    if (isDarkTheme) Color.White else colorResource(id = Color2.color_0xFF000000)
                } else {
                    if (isDarkTheme) Color.White.copy(0.3f) else colorResource(id = Color2.color_0x4D000000)
                },
                fontSize = density.run { 17.dp.toSp() },
                lineHeight = density.run { 23.dp.toSp() }
            )
            // The centre column is padded 12dp on each side so the title does not run into the
            // start and end buttons; the title itself is also capped at 200dp and ellipsized.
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
                // The count is the size of the selected-id set, so an id selected twice is counted
                // once.
                Text(
                    text = "已选择 ${actionTarget.getSelectedIdStateSet().size} 个",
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
            // Done calls cancelDownloads on the current page's target, not just leaving edit mode,
            // and is disabled when that page's list is empty.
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
            // The back icon has an empty content description, so accessibility services get no
            // label for it.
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
            // Edit is disabled on an empty list, so edit mode can only be entered when there is
            // something to select.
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
