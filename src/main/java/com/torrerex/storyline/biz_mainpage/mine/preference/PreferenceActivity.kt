/*
 * Hosts the content preference screen in Compose, coloring the bars and background from the remote
 * dark-mode flag, and keeps one PreferenceViewModel for the activity's lifetime. The back callback
 * registered in onCreate shows a saved toast when the view model reports changes, then finishes.
 * The actual save happens in onPause, which runs as the activity finishes, so the toast announces
 * a save that follows it.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel.PreferenceViewModel

import app.config.RemoteConfigManager
import app.device.AppHelper
import mine.preference.SelectContentTypeScreen

import kotlinx.coroutines.launch

/**
 * 内容偏好页面 - 用户可以选择感兴趣的内容类型
 */
open class PreferenceActivity : WeiGuanActivity() {

    companion object {
        /**
         * Square screens get PreferencePadActivity, which inherits all of this class's behavior.
         */
        fun start(context: Context) {
            val intent = Intent(context,
                if (AppHelper.isSquareScreen()) PreferencePadActivity::class.java else PreferenceActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val viewModel = PreferenceViewModel()

    override fun onThemeChanged() {
        super.onThemeChanged()
        applyStatusBarStyle()
    }

    private fun applyStatusBarStyle() {
        // The same flag colors the Compose surface in setContent; bars use light mode only when
        // not dark, so their icons contrast with the black or white bar color.
        val isH5DarkMode = RemoteConfigManager.isHomeDarkMode

        BarUtils.setStatusBarLightMode(this, !isH5DarkMode)
        BarUtils.setNavBarLightMode(this, !isH5DarkMode)
        BarUtils.setNavBarColor(this, if (isH5DarkMode) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
        BarUtils.setStatusBarColor(this, if (isH5DarkMode) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyStatusBarStyle()

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.hasChanges()) {
                    CustomToastUtil.showTop(
                        Utils.getApp(),
                        "内容偏好已保存，后续为你推荐喜欢的内容"
                    )
                }
                finish()
            }
        })

        setContent {
            val isDarkMode = RemoteConfigManager.isHomeDarkMode

            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if (isDarkMode) Color.Black else Color.White
            ) {
                SelectContentTypeScreen(viewModel) {
                    // Sending the screen's close action through the dispatcher gives it the same
                    // toast-then-finish path as the system back gesture.
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Saving only when hasChanges is true means a pause without edits writes nothing; the back
        // callback checks the same flag earlier, before this save runs.
        if (viewModel.hasChanges()) {
            viewModel.save()
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("preferences")
        }
    }
}
