/*
 * Hosts the settings list fragment beneath a custom title bar, and manages that bar's title,
 * subtitle, back button and optional right button. Title and subtitle text go through
 * SettingToolbarViewModel: setTitleText writes to the view model, and two coroutines started in
 * onCreate collect its flows back into the TextViews. The colors of the system bars, header and
 * icons all derive from RemoteConfigManager.isHomeDarkMode and are reapplied when the theme
 * changes. An "action" extra equal to "clear" clears the cache and shows a toast.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.config.RemoteConfigManager
import app.device.AppHelper
import com.torrerex.dependencies.base.WeiGuanActivity
import app.res.Strings
import app.res2.IdRes
import app.res2.LayoutRes
import app.settings.SettingListFragment
import com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel.SettingToolbarViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Open so that SettingPadActivity can reuse the whole screen unchanged; the companion's start
 * method picks between the two.
 */
open class SettingActivity : WeiGuanActivity() {

    // UI Views
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnRight: ImageButton

    // ViewModel
    private val toolbarViewModel: SettingToolbarViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_setting)

        // 初始化 Views
        btnBack = findViewById<ImageButton>(IdRes.btn_back)!!
        btnRight = findViewById<ImageButton>(IdRes.btn_right)!!
        tvTitle = findViewById<TextView>(IdRes.tv_title)!!
        tvSubtitle = findViewById<TextView>(IdRes.tv_subtitle)!!

        // Insets, theme and flows are set up only after all four views are bound, because
        // applyTheme and the collectors write to those fields.
        setupInsets()
        applyStatusBarTheme()
        applyTheme()
        startCollectingFlows()

        // 设置标题
        setTitleText("设置")

        // 绑定返回按钮
        btnBack.setOnClickListener {
            // Routes through onSupportNavigateUp, so a pushed fragment is popped before the
            // activity is closed.
            onSupportNavigateUp()
        }

        // Only done on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(IdRes.fragment_container, SettingListFragment())
                .commit()
        }

        // The same check runs again in onNewIntent.
        handleClearCacheAction()
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        handleClearCacheAction()
    }

    private fun handleClearCacheAction() {
        // start always puts this extra, but it is null when no action was given, and null matches
        // nothing here.
        val action = intent.getStringExtra("action")
        if (action == "clear") {
            com.torrerex.dependencies.utils.CacheUtils.clearCache(this)
            com.torrerex.dependencies.utils.CustomToastUtil.showTop(this, Strings.clear_cache_success, 0)
        }
    }

    // ==================== Flow 收集 ====================

    private fun startCollectingFlows() {
        // 收集标题
        lifecycleScope.launch {
            // lifecycleScope cancels this collection when the activity is destroyed; each emitted
            // title is handed to TitleCollector.
            toolbarViewModel.title.collect(TitleCollector(this@SettingActivity))
        }

        // 收集副标题
        lifecycleScope.launch {
            toolbarViewModel.subtitle.collect(SubtitleCollector(this@SettingActivity))
        }
    }

    /**
     * 标题收集器
     */
    private class TitleCollector(private val activity: SettingActivity) : FlowCollector<String> {
        /**
         * Collection runs on lifecycleScope's main dispatcher, so the TextView can be written
         * directly.
         */
        override suspend fun emit(value: String) {
            updateTitle(value)
        }

        private fun updateTitle(title: String) {
            activity.tvTitle.text = title
        }
    }

    /**
     * 副标题收集器：为空时隐藏副标题
     */
    private class SubtitleCollector(private val activity: SettingActivity) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            updateSubtitle(value)
        }

        private fun updateSubtitle(subtitle: String?) {
            // Both null and empty hide the view with GONE, so the header collapses; the old text
            // is left in place but is not shown.
            if (subtitle.isNullOrEmpty()) {
                activity.tvSubtitle.visibility = android.view.View.GONE
            } else {
                activity.tvSubtitle.apply {
                    visibility = android.view.View.VISIBLE
                    text = subtitle
                }
            }
        }
    }

    // ==================== 公开方法 ====================

    /**
     * 设置标题
     */
    fun setTitleText(title: String) {
        // Only updates the view model; the title collector is what writes the value into tvTitle.
        toolbarViewModel.setTitle(title)
    }

    /**
     * Reapplies the system-bar colors first and then the header colors, using the current
     * dark-mode flag.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        applyStatusBarTheme()
        applyTheme()
    }

    /**
     * 刷新主题表现
     */
    fun refreshTheme() {
        // Same steps as onThemeChanged, without the super call, for callers outside the theme
        // callback.
        applyStatusBarTheme()
        applyTheme()
    }

    private fun applyStatusBarTheme() {
        // In dark mode the light-bar flags are turned off and both bars become black; otherwise
        // the flags are on, the nav bar is white and the status bar uses the parsed color.
        val isDark = RemoteConfigManager.isHomeDarkMode
        val statusBarLightMode = !isDark
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this, statusBarLightMode)
        com.blankj.utilcode.util.BarUtils.setNavBarLightMode(this, statusBarLightMode)

        val navBarColor = if (isDark) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        com.blankj.utilcode.util.BarUtils.setNavBarColor(this, navBarColor)

        val statusBarColor = if (isDark) android.graphics.Color.BLACK else android.graphics.Color.parseColor("#F7F7F7")
        com.blankj.utilcode.util.BarUtils.setStatusBarColor(this, statusBarColor)
    }

    private fun updateRightButtonTint() {
        // The isInitialized guard lets this run before btnRight is bound, and a hidden button is
        // skipped; showRightButton calls this again so that a newly shown icon gets the current
        // tint.
        if (::btnRight.isInitialized && btnRight.visibility == View.VISIBLE) {
            val isDark = RemoteConfigManager.isHomeDarkMode
            val tintColor = if (isDark) android.graphics.Color.WHITE else android.graphics.Color.BLACK
            btnRight.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN)
        }
    }

    private fun setupInsets() {
        val headerContainer = findViewById<View>(IdRes.custom_title_bar)!!
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(headerContainer) { v, insets ->
            val statusBarHeight = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars()).top
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = statusBarHeight
            v.layoutParams = params
            insets
        }
    }

    private fun applyTheme() {
        val isDark = RemoteConfigManager.isHomeDarkMode
        // Uses the same colors as the status bar in applyStatusBarTheme, so the header and the
        // status bar match.
        findViewById<View>(IdRes.custom_title_bar)!!.setBackgroundColor(
            if (isDark) android.graphics.Color.BLACK else android.graphics.Color.parseColor("#F7F7F7")
        )
        tvTitle.setTextColor(if (isDark) android.graphics.Color.WHITE else android.graphics.Color.BLACK)
        tvSubtitle.setTextColor(if (isDark) android.graphics.Color.WHITE else android.graphics.Color.BLACK)
        if (isDark) {
            btnBack.setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
        } else {
            // In light mode the filter is removed, so the drawable's own color shows.
            btnBack.clearColorFilter()
        }
        updateRightButtonTint()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Pops one fragment level if any was pushed, and closes the activity only when the back
        // stack is empty; it always returns true.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
        return true
    }

    /**
     * 显示右侧按钮
     */
    fun showRightButton(resId: Int, contentDescription: String, onClick: () -> Unit) {
        btnRight.visibility = View.VISIBLE
        btnRight.setImageResource(resId)
        btnRight.contentDescription = contentDescription
        // Replaces any earlier listener; the clicked view is ignored.
        btnRight.setOnClickListener { _ -> onClick() }
        updateRightButtonTint()
    }

    /**
     * 隐藏右侧按钮
     */
    fun hideRightButton() {
        // Also clears the image, listener and description, so the old click handler cannot fire
        // and a later showRightButton starts from nothing.
        btnRight.visibility = View.GONE
        btnRight.setImageDrawable(null)
        btnRight.setOnClickListener(null)
        btnRight.contentDescription = null
    }

    // ==================== Companion ====================

    companion object {
        fun start(context: android.content.Context, action: String? = null) {
            // Square screens get the pad subclass, which behaves identically.
            val targetActivity = if (AppHelper.isSquareScreen()) {
                SettingPadActivity::class.java
            } else {
                SettingActivity::class.java
            }
            val intent = android.content.Intent(context, targetActivity).apply {
                putExtra("action", action)
            }
            context.startActivity(intent)
        }
    }
}
