/*
 * Opens a full-screen hot list ranking page. The companion `start` chooses `HotListPadActivity` on
 * square screens and this class otherwise, and passes a rank type and default position as extras.
 * `onCreate` calls `SearchRecommendActivity.finishExisting()`, styles the system bars and resets
 * the hot list shown and active flags. It then hands the extras and both activity-scoped view
 * models to `HotListScreen`. `onDestroy` clears the "HotListScreen" network observer and resets
 * the flags again, and each `onResume` records a page view.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankTitleListViewModel
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import app.config.RemoteConfigManager
import app.device.AppHelper

import hotlist.rankpage.ui.HotListScreens.HotListScreen
import screen.setHotListActive
import screen.setHotListShown

import kotlinx.coroutines.launch

/**
 * 独立的热榜页面 HotListActivity
 * 继承 WeiGuanActivity，页面内容由 [HotListScreen] 绘制
 */
open class HotListActivity : WeiGuanActivity() {

    companion object {

        fun startActivity(context: Context) = start(context)

        /**
         * Callers that omit arguments send rank type 1 and position -1, so `onCreate` receives -1
         * as `extra`.
         */
        fun start(context: Context, rankType: Int = 1, defaultPosition: Int = -1,clearTop: Boolean = false) {
            // The pad activity subclasses this one, so both targets run the same lifecycle and
            // Compose content.
            val intent = Intent(context, if (AppHelper.isSquareScreen()) HotListPadActivity::class.java else HotListActivity::class.java).apply {
                putExtra("RANK_TYPE", rankType)
                putExtra("DEFAULT_POSITION", defaultPosition)
                if (clearTop) {
                    // 以新任务标志启动，并清除栈内该页之上的所有 Activity
                    setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
            }
            context.startActivity(intent)
        }
    }

    /**
     * With dark mode on, the status bar is transparent, bar icons are not set to light mode, and
     * the navigation bar is black. With it off, both bars use light mode and the navigation bar is
     * white.
     */
    private fun applyStatusBarStyle() {
        val isDarkTheme = RemoteConfigManager.instance.isHomeDarkMode
        BarUtils.setStatusBarColor(this, android.graphics.Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, !isDarkTheme)
        BarUtils.setNavBarLightMode(this, !isDarkTheme)
        BarUtils.setNavBarColor(this, if (isDarkTheme) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }

    /**
     * Reapplies the bar style so the bars follow the remote dark-mode flag after a theme change.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        applyStatusBarStyle()
    }

    val rankListViewModel: RankListViewModel by viewModels()

    val rankTitleListViewModel: RankTitleListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SearchRecommendActivity.finishExisting()
        applyStatusBarStyle()


        setHotListShown(false)
        setHotListActive(false)

        // The 0 fallbacks apply only when the activity is launched without `start`, because
        // `start` always writes both extras.
        val rankType = intent.getIntExtra("RANK_TYPE", 0)
        val defaultPosition = intent.getIntExtra("DEFAULT_POSITION", 0)
        setContent {
            val isDarkTheme = RemoteConfigManager.instance.isHomeDarkMode
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if(isDarkTheme) Color.Black else Color.White
            ) {
                HotListScreen(
                    rankListViewModel = rankListViewModel,
                    rankTitleListViewModel = rankTitleListViewModel,
                    rankType = rankType,
                    extra = defaultPosition ,
                    onBackClick = { navigateBack() }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkConnectivityReceiver.observer("HotListScreen", null)

        // Mirrors the reset done in `onCreate`, so both flags are false once this page is gone.
        setHotListShown(false)
        setHotListActive(false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so returning to the page logs another view.
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("secondary_ranking")
        }
    }

    private fun navigateBack() {
        // Routes through the dispatcher so any registered back callbacks handle the press before
        // the default back behaviour.
        onBackPressedDispatcher.onBackPressed()
    }
}
