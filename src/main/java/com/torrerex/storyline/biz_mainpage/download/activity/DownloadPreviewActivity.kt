/*
 * Opens a download preview screen for one id and hosts it in Compose, picking a pad subclass on
 * square screens. The view model comes from a factory that reads the "one_id" extra, so launching
 * through start is what supplies the id. Status and navigation bar colors follow the remote
 * dark-mode flag, both on create and on theme change. While the view model is in editing state,
 * the navigation bar is recolored. A back press leaves editing before it closes the screen.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import offline.DownloadPreviewScreen
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Color2 as AppColors
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadPreviewViewModel

open class DownloadPreviewActivity : WeiGuanFontScaleActivity() {
    companion object {
        fun start(context: Context, oneId: String) {
            // An empty id opens nothing and reports no error.
            if (oneId.isEmpty()) return
            // Square screens get the pad subclass, which inherits everything here unchanged.
            val activity = if (AppHelper.isSquareScreen()) {
                DownloadPreviewPadActivity::class.java
            } else {
                DownloadPreviewActivity::class.java
            }
            val intent = Intent(context, activity).apply {
                putExtra("one_id", oneId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * viewModels keeps the instance across configuration changes, so the factory only runs when no
     * stored view model exists.
     */
    private val viewModel: DownloadPreviewViewModel by viewModels {
        ViewModelFactory(this)
    }

    class ViewModelFactory(private val activity: DownloadPreviewActivity) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A missing extra becomes an empty string rather than null.
            val oneId = activity.intent.getStringExtra("one_id") ?: ""
            // modelClass is ignored: every request returns a DownloadPreviewViewModel.
            return DownloadPreviewViewModel(oneId) as T
        }
    }

    /**
     * 设置系统栏（状态栏和导航栏）样式
     */
    private fun applySystemBarsStyle() {
        val isDark = RemoteConfigManager.instance.isHomeDarkMode
        // Light-mode icons are requested only when dark mode is off, so they stay readable on the
        // light bar colors.
        BarUtils.setStatusBarLightMode(this, !isDark)
        BarUtils.setStatusBarColor(
            this,
            if (isDark) android.graphics.Color.BLACK else getColor(AppColors.color_0xFFF7F7F7)
        )
        BarUtils.setNavBarLightMode(this, !isDark)
        BarUtils.setNavBarColor(
            this,
            if (isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        )
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        applySystemBarsStyle()
    }

    override fun onBackPressed() {
        // The first press clears editing and a second press closes the screen.
        if (viewModel.isEditingState) {
            viewModel.isEditingState = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applySystemBarsStyle()

        setContent {
            val isLightTheme = RemoteConfigManager.instance.isHomeDarkMode
            // Despite the name, a true dark-mode flag gives a black background, matching the black
            // status bar.
            val backgroundColor = if (isLightTheme) Color.Black else colorResource(AppColors.color_0xFFF7F7F7)

            Surface(
                modifier = Modifier.fillMaxSize(),
                color = backgroundColor
            ) {
                // The padding keeps content below the status bar.
                Box(modifier = Modifier.statusBarsPadding()) {
                    DownloadPreviewScreen(viewModel)
                }

                //监听编辑状态变化，进入管理模式时改变虚拟导航栏颜色
                LaunchedEffect(Unit) {
                    // snapshotFlow emits the current value first and then each change to the state
                    // read in the block. LaunchedEffect with Unit starts this collector once for
                    // as long as the composition lives.
                    snapshotFlow { viewModel.isEditingState }
                        .collect { isEditing ->
                            if (isEditing && RemoteConfigManager.instance.isHomeDarkMode) {
                                // 进入管理模式且深色主题：虚拟导航栏改为深灰色
                                BarUtils.setNavBarColor(this@DownloadPreviewActivity, getColor(AppColors.color_0xFF1A1A1A))
                            } else {
                                // 退出管理模式 或 非深色主题：恢复默认
                                BarUtils.setNavBarColor(
                                    this@DownloadPreviewActivity,
                                    if (RemoteConfigManager.instance.isHomeDarkMode) android.graphics.Color.BLACK else android.graphics.Color.WHITE
                                )
                            }
                        }
                }
            }
        }
    }
}
