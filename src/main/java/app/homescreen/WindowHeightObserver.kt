/*
 * Reports the soft keyboard's height for a window to a callback, and only when that height
 * changes. startListening picks a source by API level: on Android 11 and later it reads IME and
 * system bar insets on the decor view. Below that, it measures the visible display frame on each
 * global layout. Both paths share lastHeight to suppress repeated values, and stopListening
 * removes whichever listener was installed.
 */
package app.homescreen

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 窗口高度和WindowInsets观察者
 *
 * 通过ViewTreeObserver监听窗口大小变化
 * Android 11+ 优先使用 WindowInsetsCompat
 */
internal class WindowHeightObserver(
    private val window: Window,
    private val onHeightChanged: (height: Int, isKeyboardOpen: Boolean) -> Unit
) {
    /**
     * Holds the last reported height. Because it starts at 0, a keyboard that is closed at start
     * produces no callback.
     */
    private var lastHeight = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun startListening() {
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+: 使用 WindowInsetsCompat
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                onApplyWindowInsets(insets)
            }
            // Asks for an insets pass so the current state arrives right away instead of at the
            // next change.
            ViewCompat.requestApplyInsets(decorView)
        } else {
            // Android 10及以下: 使用 ViewTreeObserver
            val tempRect = Rect()
            // One Rect is reused across layout passes instead of allocating on each callback.
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                checkWindowHeight(decorView, tempRect)
            }
            decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    fun stopListening() {
        layoutListener?.let {
            window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            layoutListener = null
        }
        // This runs on every API level; below Android 11 this class set no insets listener.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, null)
    }

    private fun onApplyWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        // 获取键盘和系统栏的insets
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        // 判断键盘是否可见
        val isKeyboardOpen = insets.isVisible(WindowInsetsCompat.Type.ime())

        // 计算键盘高度（减去导航栏等系统UI）
        val keyboardHeight = (imeInsets.bottom - systemBarsInsets.bottom).coerceAtLeast(0)

        // Example: an ime bottom of 900 with a system bars bottom of 120 gives 780. A hidden
        // keyboard gives 0 minus 120, which is clamped to 0.
        if (keyboardHeight != lastHeight) {
            lastHeight = keyboardHeight
            onHeightChanged(keyboardHeight, isKeyboardOpen)
        }
        // Returns the insets unchanged.
        return insets
    }

    private fun checkWindowHeight(view: View, tempRect: Rect) {
        view.getWindowVisibleDisplayFrame(tempRect)
        val screenHeight = view.rootView.height
        // heightDiff is the part of the root view outside the visible frame. For example, a 2400
        // px root with a 1500 px visible frame gives 900.
        val heightDiff = screenHeight - tempRect.height()

        // 减去导航栏高度
        val navigationBarHeight = getNavigationBarHeight(window.context)
        // Continuing the example, a 120 px navigation bar leaves 780.
        val keyboardHeight = (heightDiff - navigationBarHeight).coerceAtLeast(0)

        // 低于屏幕高度 15% 的残余高度视为 0
        val finalKeyboardHeight = if (keyboardHeight < (screenHeight * 0.15f)) 0 else keyboardHeight

        // 判断键盘是否打开
        val isKeyboardOpen = finalKeyboardHeight > 0

        // With a 2400 px root the cutoff is 360, so 780 is kept while a 300 px leftover becomes 0.
        if (finalKeyboardHeight != lastHeight) {
            lastHeight = finalKeyboardHeight
            onHeightChanged(finalKeyboardHeight, isKeyboardOpen)
        }
    }

    /**
     * Looks up the platform navigation_bar_height dimen by name and returns its pixel size, or 0
     * when the identifier is not found. The result is the resource value, whether or not a bar is
     * shown.
     */
    fun getNavigationBarHeight(context: android.content.Context): Int {
        // 从系统资源读取导航栏高度
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
}
