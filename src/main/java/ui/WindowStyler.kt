package ui

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

/**
 * Lays an activity's content under a transparent status bar with dark icons; screens pad their top
 * by the status bar height themselves.
 */
object WindowStyler {
    fun applyStyle(activity: Activity) {
        val window = activity.window
        // Without this, the system keeps content below the status bar, and the transparent colour
        // would have nothing under it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // A light status bar appearance gives dark icons, readable over light content.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
    }
}
