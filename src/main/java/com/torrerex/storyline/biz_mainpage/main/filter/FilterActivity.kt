/*
 * Shows the filter screen in Compose. onCreate resets SearchRecommendActivity, styles the system
 * bars from the remote dark-mode flag, passes the launch tag to the view model, and then draws
 * FilterScreen on a full-size surface in the matching color. start chooses the pad subclass on
 * square screens and puts the tag in the intent. onResume reports a page view, and onDestroy
 * passes null for the "FilterScreen" network observer.
 */
package com.torrerex.storyline.biz_mainpage.main.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope

import androidx.activity.compose.setContent
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.filter.ui.FilterScreen

import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity

import kotlinx.coroutines.launch

open class FilterActivity : WeiGuanFontScaleActivity() {

    val viewModel by viewModels<FilterViewModel>()

    /**
     * This runs the bar styling again, so the status and navigation bars follow the current
     * dark-mode flag after a theme change and not only at creation.
     */
    override fun onThemeChanged() {
        applyStatusBarStyle()
    }

    private fun applyStatusBarStyle() {
        val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
        BarUtils.transparentStatusBar(this)  // 透明
        // Light mode means dark icons, so this is the inverse of the dark-mode flag. The nav bar
        // gets the same inversion and a solid color that matches the Compose background.
        BarUtils.setStatusBarLightMode(this, !isDarkMode)      // 非深色模式时使用深色文字
        BarUtils.setNavBarLightMode(this, !isDarkMode)
        BarUtils.setNavBarColor(this, if (isDarkMode) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SearchRecommendActivity.reset()
        applyStatusBarStyle()

        // If the intent or the extra is missing, the tag falls back to an empty string, which is
        // also what start passes by default.
        val initialTab = intent?.getStringExtra(BundelKey.TAG) ?: ""
        viewModel.init(initialTab)

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if(RemoteConfigManager.instance.isHomeDarkMode)Color.Black else Color.White
            ) {
                // The back callback goes through the dispatcher, so any registered back callbacks
                // run before the default finish.
                FilterScreen(viewModel, "剧库", { onBackPressedDispatcher.onBackPressed() })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("secondary_filter")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkConnectivityReceiver.observer("FilterScreen", null)
    }

    private object BundelKey {
        const val TAG = "DEFAULT_TAG"
    }

    companion object {
        /**
         * On square screens FilterPadActivity is launched instead. It declares nothing of its own,
         * so both classes run this same code.
         */
        fun start(context: Context, defaultTag: String = "") {
            val intent = Intent(
                context,
                if(AppHelper.isSquareScreen()) FilterPadActivity::class.java else FilterActivity::class.java
            ).apply {
                putExtra(BundelKey.TAG, defaultTag)
            }
            context.startActivity(intent)
        }
    }
}
