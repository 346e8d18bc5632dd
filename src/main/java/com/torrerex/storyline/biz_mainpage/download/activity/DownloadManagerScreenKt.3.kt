package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.config.RemoteConfigManager
import app.res.Color2
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel

/**
 * Download manager screen with a downloaded page and an in-progress page.
 */
@Composable
fun DownloadManagerScreen(doneViewModel: DownloadManagerDoneViewModel,doingViewModel: DownloadManagerDoingViewModel){
    // Background follows the remote dark-mode flag, not the system theme.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    val owner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    // Keyed on the lifecycle owner, so lifecycle observation is torn down and re-registered if the
    // owner changes; the effect scope is passed so cleanup can be attached to it.
    DisposableEffect(owner) {
        observeLifecycle(owner, coroutineScope, this)
    }
    // The page count comes from getDefaultColumns() and should match the two tab titles passed to
    // SelectionBar.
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
        val isEditing = doneViewModel.isEditingState() || doingViewModel.isEditingState()
        // The selection tabs hide while either list is in edit mode, so the user cannot switch
        // pages mid-edit; edit state from both view models is checked because either page can be
        // editing.
        AnimatedVisibility(!isEditing) {
            SelectionBar(pagerState, listOf("已下载", "下载中"), isDarkMode)
        }
        Content(this, pagerState, doneViewModel,doingViewModel, isDarkMode)
    }
}
