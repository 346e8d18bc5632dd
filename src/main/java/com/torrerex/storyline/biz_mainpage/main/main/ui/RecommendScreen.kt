package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_mainpage.main.main.overScrollVertical
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel

private val Text_LookHotList = "查看榜单"
private val Text_HotList = "热播榜"
private val Text_PlayCount_Icon = "播放量图标"
private val Color_0xFF0CCE94 = Color(0xFF0CCE94)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFF3482FF = Color(0xFF3482FF)
private val Color_0xFFFF002A = Color(0xFFFF002A)
private val Color_0x66000000 = Color(0x66000000)
private val Color_0xFFFF8080 = Color(0xFFFF8080)
private val Color_0x0F000000 = Color(0x0F000000)
private val Color_0x99000000 = Color(0x99000000)
private val Color_0xFFF2F2F2 = Color(0xFFF2F2F2)
private val Text_LoadData_Done = "内容到底了～"

// Shows a progress indicator while the first page is loading, otherwise the feature list.
@Composable
fun FeatureScreen(
    featureViewModel: FeatureViewModel,
    topPaddingDp: Dp
) {

    // Read here because the LazyColumn content lambda is not composable and cannot read
    // composition locals, so the density is passed to the list builder.
    val density = LocalDensity.current

    // The spinner replaces the list only when nothing is shown yet and a load is running. Later
    // loads keep the existing items on screen, and an empty list that is not loading still renders
    // the empty LazyColumn.
    if (featureViewModel.stateList.isEmpty() && featureViewModel.stateLoading) {
        Box (
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // align(Center) overrides the Box's TopStart alignment for this child.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }else{
        LazyColumn (
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .overScrollVertical(),
        ) {
            featureScreenLazyList(featureViewModel, topPaddingDp, density, this)
        }
    }
}
