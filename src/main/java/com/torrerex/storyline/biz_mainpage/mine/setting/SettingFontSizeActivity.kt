/*
 * Shows a Compose font-size screen and saves the user's choice. Confirm stores two flags in
 * SettingUtils, one for following the system font and one for the large size, then relaunches the
 * app. Bar styling follows RemoteConfigManager.isHomeDarkMode at creation and on each theme
 * change. The companion reads both flags with their defaults and opens either the pad or the phone
 * variant.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import android.os.Bundle
import app.config.RemoteConfigManager
import app.device.AppHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.utils.SettingUtils
import compose.ComposeContentHost

open class SettingFontSizeActivity : WeiGuanFontScaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isDark = RemoteConfigManager.isHomeDarkMode
        applyBarStyle(isDark)

        // 渲染 Compose 内容
        ComposeContentHost.setContent(this) {
            // Back only finishes the activity; only confirm writes the settings.
            FontSizeScreen(
                onBack = { finish() },
                onConfirm = { followSystem, isLarge ->
                    SettingUtils.put("font_follow_system", followSystem)
                    SettingUtils.put("font_size_large", isLarge)
                    AppUtils.relaunchApp(true)
                }
            )
        }
    }

    override fun onThemeChanged() {
        super.onThemeChanged()
        val isDark = RemoteConfigManager.isHomeDarkMode
        applyBarStyle(isDark)
    }

    private fun applyBarStyle(isDark: Boolean) {
        // Both bars are made transparent first, but only the nav bar then gets a solid color, so
        // the status bar stays transparent.
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)
        val statusBarLightMode = !isDark
        BarUtils.setStatusBarLightMode(this, statusBarLightMode)
        BarUtils.setNavBarLightMode(this, statusBarLightMode)
        val navBarColor = if (isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        BarUtils.setNavBarColor(this, navBarColor)
    }

    companion object {
        /**
         * 是否跟随系统字体大小设置
         * @return true 跟随系统，false 使用页面内设置
         */
        fun isFollowSystemFont(): Boolean {
            // Defaults to true, so until the user confirms once, the system font size is followed.
            return SettingUtils.getBoolean("font_follow_system", true) // 默认跟随系统
        }

        /**
         * 是否使用大字体
         * @return true 大字体，false 默认字体
         */
        fun isLargeFontSize(): Boolean {
            // Defaults to false; on a fresh install the two reads give follow=true and
            // large=false.
            return SettingUtils.getBoolean("font_size_large", false)
        }

        /** 跳转字号设置页，自动适配 Pad */
        fun launch(context: android.content.Context) {
            // Chooses the activity the same way as SettingActivity.start, but passes no extras.
            val intent = android.content.Intent(
                context,
                if (AppHelper.isSquareScreen())
                    SettingFontSizePadActivity::class.java
                else SettingFontSizeActivity::class.java
            )
            context.startActivity(intent)
        }
    }
}
