/*
 * Disposable effect result holding a window's bar colors, dim amount, dim flag, contrast setting
 * and bar icon modes, and writing them back onto that window when disposed. Each value is written
 * back as captured, so it must be read before the style is changed.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat

/**
 * 用于恢复窗口样式的 DisposableEffectResult 实现
 */
class WindowStyleRestorer(
    private val window: android.view.Window,
    private val statusBarColor: Int,
    private val navigationBarColor: Int,
    private val dimAmount: Float,
    private val addDimBehind: Boolean,
    private val navigationBarContrastEnforced: Boolean?,
    private val lightStatusBars: Boolean,
    private val lightNavBars: Boolean
) : DisposableEffectResult {
    override fun dispose() {
        // 恢复原始样式
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor
        window.setDimAmount(dimAmount)
        // The flag is only added here, never cleared, so a false value leaves any current dim flag
        // in place.
        if (addDimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // 恢复系统栏图标颜色
        val insetsController = WindowCompat.getInsetsController(
            window,
            window.decorView
        )
        insetsController.isAppearanceLightStatusBars = lightStatusBars
        insetsController.isAppearanceLightNavigationBars = lightNavBars
        
        // 恢复导航栏对比度强制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && navigationBarContrastEnforced != null) {
            window.setNavigationBarContrastEnforced(navigationBarContrastEnforced)
        }
    }
}
