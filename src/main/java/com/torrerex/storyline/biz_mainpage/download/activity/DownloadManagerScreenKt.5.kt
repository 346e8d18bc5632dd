package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2
import app.mainpage.view.EmptyScreen
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import download.DownloadManagerBaseViewModel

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
        // Font size and line height are written in dp and turned into sp through the current
        // density, so this text ignores the user's font scale. At a font scale of 1.3, 12.dp still
        // renders at the same physical size instead of growing to about 15.6sp.
        Text(
            text = "${model.downloadingCount}个内容正在下载",
            fontSize = with(density) { 12.dp.toSp() },
            color = colorResource(id = if (isDarkMode) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
            lineHeight = with(density) { 16.dp.toSp() }
        )
        // The weighted spacer takes all the space the row has left, so the toggle button always
        // sits at the right edge, however long the count text is.
        Spacer(modifier = Modifier.weight(1f))
        // The button is only as wide as its label plus 10.dp of padding on each side. The padding
        // comes after clickable, so the padded area is also part of the touch target.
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
            // The label follows downloadingCount. When nothing is downloading it offers to start
            // everything, and when the count is 1 or more it offers to pause everything. It should
            // read the same state that toggleAllDownloads acts on.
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

@Composable
private fun Loading(itemCount: Int, model: DownloadManagerBaseViewModel, isDarkMode: Boolean) {
    // While a request is loading, the spinner replaces the empty-state view. The empty message is
    // only shown once loading has finished.
    if (model.stateRequestLoading) {
        // The 100.dp bottom padding is applied before the background, so that strip at the bottom
        // is left uncoloured.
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
                message = "",
                description = if (itemCount == 0) "暂无已下载内容" else "暂无下载中内容",
                icon = painterResource(DrawableRes2.ic_empty_data),
                isDarkMode = isDarkMode,
            )
        }
    }
}
