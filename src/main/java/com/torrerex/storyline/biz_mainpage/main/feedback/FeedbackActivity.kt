/*
 * Shows the feedback Compose screen, passing it an activity-owned view model and the one id read
 * from the launching intent (empty when absent). System bar colors and icon styles follow the
 * remote dark-mode flag, applied on creation and again on each theme change.
 */
package com.torrerex.storyline.biz_mainpage.main.feedback

import android.graphics.Color
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.runtime.internal.StabilityInferred

import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity

import app.config.RemoteConfigManager

import ui.FeedbackScreen

/**
 * 用户反馈 Activity。
 * 通过 extra_one_id 传入 oneId，缺省时为空字符串。
 */
@StabilityInferred(parameters = 0)
open class FeedbackActivity : WeiGuanFontScaleActivity() {

    companion object

    /**
     * Created as a plain field initializer, so each new activity instance, including a recreated
     * one, gets its own view model.
     */
    @JvmField
    val viewModel = FeedbackViewModel()

    // 根据深色模式设置状态栏与导航栏的颜色和图标样式
    private fun applySystemBarStyle() {
        val dark = RemoteConfigManager.isHomeDarkMode
        // Light mode means dark icons, so it is enabled only when dark mode is off.
        BarUtils.setStatusBarLightMode(this, !dark)
        BarUtils.setNavBarLightMode(this, !dark)
        BarUtils.setNavBarColor(this, if (dark) Color.BLACK else Color.WHITE)
        BarUtils.setStatusBarColor(this, if (dark) Color.BLACK else Color.parseColor("#F7F7F7"))
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        applySystemBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarStyle()
        val oneId = intent.getStringExtra("extra_one_id") ?: ""
        setContent { FeedbackScreen(viewModel = viewModel, oneId = oneId) }
    }
}
