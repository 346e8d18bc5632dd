/*
 * Hosts the download management screen in Compose and passes it two activity-scoped view models,
 * one for finished downloads and one for downloads in progress. System bar colors follow the
 * remote dark-mode flag at creation and again on each theme change. Returning to the activity
 * reloads both lists. The back key first leaves whichever list is in edit mode before closing. The
 * companion launcher picks the tablet subclass on square screens.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoingViewModel
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import app.common.res.ColorRes
import app.res.Color2
import app.config.RemoteConfigManager
import app.device.AppHelper

/**
 * 下载管理 - 主页面
 */
open class DownloadManagerActivity : WeiGuanFontScaleActivity() {
    /**
     * Created by the activity and handed into DownloadManagerScreen, so the screen and the
     * back-key logic below read the same edit state.
     */
    val doneViewModel by viewModels<DownloadManagerDoneViewModel>()
    val doingViewModel by viewModels<DownloadManagerDoingViewModel>()

    private fun applySystemBarStyle() {
        val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
        // The status bar stays transparent, and its icons are light only outside dark mode; the
        // navigation bar gets a solid black or white background.
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, !isDarkMode)
        BarUtils.setNavBarLightMode(this, !isDarkMode)
        BarUtils.setNavBarColor(
            this,
            if (isDarkMode) Color.BLACK else Color.WHITE
        )
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        applySystemBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applySystemBarStyle()

        setContent {
            val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = colorResource(
                    if (isDarkMode) ColorRes.black else Color2.color_0xFFF7F7F7,
                ),
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    DownloadManagerScreen(doneViewModel, doingViewModel)
                }
            }
        }
    }

    /**
     * Runs only when coming back from a stopped state, not on first creation.
     */
    override fun onRestart() {
        super.onRestart()

        // ViewModel 刷新
        doneViewModel.requestList()
        doingViewModel.requestList()
    }

    /**
     * The done list is checked first, so if both lists are editing, one press clears the done
     * list's edit mode and a second press clears the doing list's.
     */
    override fun onBackPressed() {
        when {
            doneViewModel.isEditingState -> {
                doneViewModel.isEditingState = false
            }
            doingViewModel.isEditingState -> {
                doingViewModel.isEditingState = false
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    if (AppHelper.isSquareScreen()) {
                        DownloadManagerPadActivity::class.java
                    } else {
                        DownloadManagerActivity::class.java
                    },
                )
            )
        }
    }
}
