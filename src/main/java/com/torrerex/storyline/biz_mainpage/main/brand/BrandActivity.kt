/*
 * Shows a brand detail page for the cpId carried in its intent. launchWithTracking opens this
 * activity, or BrandPadActivity on square screens, with CLEAR_TOP and custom animations. onCreate
 * and onNewIntent both store the id in the view model before calling loadData, and the Compose
 * screen then renders from that view model. The system bars and the page background follow
 * RemoteConfigManager's dark-mode flag, and the bars are restyled whenever the theme changes.
 */
package com.torrerex.storyline.biz_mainpage.main.brand

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlaybackTracker
import app.device.AppHelper
import app.config.RemoteConfigManager
import app.res.Anim
import brand.BrandDetailScreen
import compose.ComposeContentHost
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

open class BrandActivity : WeiGuanActivity() {

    /**
     * The viewModels delegate ties the view model to this activity, so it outlives configuration
     * changes. Both entry points overwrite mCpId and reload it.
     */
    val viewModel: BrandViewModel by viewModels()

    /** 应用系统栏样式（状态栏 + 导航栏统一使用透明背景），支持深浅模式 */
    private fun applySystemBarStyle() {
        // The flag is read on every call rather than cached, so a later onThemeChanged picks up
        // the new mode.
        val isDark = RemoteConfigManager.instance.isHomeDarkMode

        // 透明背景
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)

        // 亮色图标配置：深色模式用亮色图标，浅色模式用暗色图标
        BarUtils.setStatusBarLightMode(this, !isDark)
        BarUtils.setNavBarLightMode(this, !isDark)

        // 导航栏颜色跟随深浅色模式
        BarUtils.setNavBarColor(this, if (isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }

    /**
     * Only the bars are restyled here; the Compose surface reads the flag on its own during
     * composition.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        applySystemBarStyle()
    }

    companion object {
        /**
         * The reference is held weakly so the companion does not keep a destroyed activity alive.
         * Each onCreate replaces it with the newest instance.
         */
        @JvmField
        var activityRef: WeakReference<BrandActivity>? = null

        private fun dispatchBackPressed(activity: BrandActivity) {
            activity.onBackPressedDispatcher.onBackPressed()
        }

        /** 从参数启动品牌详情 Activity */
        private fun launch(context: Context, cpId: Long) {
            PlaybackTracker.isFinished = true
            // BrandPadActivity adds nothing, so both targets behave the same; only the launched
            // class differs.
            val intent = Intent(context, if (AppHelper.isSquareScreen()) BrandPadActivity::class.java else BrandActivity::class.java).apply {
                putExtra("cpId", cpId)
                // If the target is already in the task, the activities above it are cleared. When
                // that existing instance receives the intent, onNewIntent reloads it.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(
                    context,
                    Anim.activity_open_enter,
                    Anim.activity_open_exit
                ).toBundle()
            )
        }

        /** 启动品牌详情 */
        fun launchWithTracking(context: Context, cpId: Long) {
            AppHelper.runWithTag("brand_start") {
                launch(context, cpId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityRef = WeakReference(this)

        applySystemBarStyle()

        // 从 Intent 获取参数
        val cpId = intent.getLongExtra("cpId", 0)
        // A missing extra gives 0, which is passed to the view model unchanged.
        viewModel.mCpId = cpId

        // mCpId must be set before this call, or the load uses a stale or zero id.
        viewModel.loadData()

        ComposeContentHost(this) {
            val isDark = RemoteConfigManager.instance.isHomeDarkMode
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if (isDark) Color.Black else Color.White
            ) {
                BrandDetailScreen(
                    viewModel = viewModel,
                    isDark = isDark,
                    backPressed = { dispatchBackPressed(this@BrandActivity) }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated page (rotation) reads this id, not the old one.
        setIntent(intent)
        // This applies the open animation to a reused instance, which does not replay its start
        // animation.
        overridePendingTransition(Anim.activity_open_enter, Anim.activity_open_exit)
        // Reads the id from the new intent.
        val cpId = intent.getLongExtra("cpId", 0)
        viewModel.mCpId = cpId
        // Same order as in onCreate: set the id first, then load.
        viewModel.loadData()
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from another page, so each visit is logged
        // again.
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("brand_page")
        }
    }
}
