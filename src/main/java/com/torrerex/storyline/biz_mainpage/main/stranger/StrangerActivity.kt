/*
 * Shows a stranger's profile page in Compose and provides static entry points that start it. open
 * throttles the request, checks login in a coroutine, and launches either this class or its pad
 * subclass with the id under "sid". openFromContent adds a user-status check and a click analytics
 * event. On creation or a new intent, the activity copies the id into StrangerViewModel and calls
 * loadData, and both the screen and the system bars follow RemoteConfigManager.isHomeDarkMode.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger

import android.app.ActivityOptions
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
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel.StrangerViewModel
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlaybackTracker
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Anim
import app.res.Strings
import stranger.detail.StrangerDetailScreen
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import android.graphics.Color as AndroidColor

open class StrangerActivity : WeiGuanActivity() {
    companion object {
        /**
         * Held weakly so this reference does not keep a finished activity from being garbage
         * collected; assigned in onCreate.
         */
        private var activityRef: WeakReference<StrangerActivity?>? = null

        fun open(context: Context, strangerId: Long) {
            // Every call goes through AppHelper.throttle under the "stranger_login" key before the
            // login check, which runs in a GlobalScope coroutine not tied to any lifecycle.
            AppHelper.throttle("stranger_login") {
                GlobalScope.launch {
                    if (AccountManager.isLogin()) {
                        PlaybackTracker.isFinished = true
                        val intent = Intent(
                            context,
                            if (AppHelper.isPad()) StrangerPadActivity::class.java else StrangerActivity::class.java
                        )
                        intent.putExtra("sid", strangerId)
                        // With CLEAR_TOP, activities above an existing profile instance in the
                        // task are closed, and the new id arrives through onNewIntent or a fresh
                        // onCreate.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(
                            intent,
                            ActivityOptions.makeCustomAnimation(
                                context,
                                Anim.activity_open_enter,
                                Anim.activity_open_exit
                            ).toBundle()
                        )
                    } else {
                        // 未登录时先走登录
                        AccountManager.login(context)
                    }
                }
            }
        }

        fun openFromContent(context: Context, strangerId: Long, userStatus: Int, isAvatarClick: Boolean) {
            // Only a positive status opens the page, while zero or a negative value shows the
            // logged-off toast; the click event below is tracked in both cases.
            if (userStatus > 0) {
                open(context, strangerId)
            } else {
                CustomToastUtil.showTop(context, Strings.user_logoff)
            }
            val lastPage = OneTrackAnalytics.lastPageInfo()
            // The page fields come from the previous page's tracking info and may be null;
            // click_type is "avartar" for avatar taps and "nickname" otherwise.
            val params = mutableMapOf(
                "page" to lastPage?.get("page"),
                "from_page" to lastPage?.get("from_page"),
                "click_type" to if (isAvatarClick) "avartar" else "nickname"
            )
            GlobalScope.launch {
                OneTrackAnalytics.track("content_item_avatar_click", params)
            }
        }
    }

    val viewModel: StrangerViewModel by viewModels()

    override fun onThemeChanged() {
        super.onThemeChanged()
        applyStatusBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityRef = WeakReference(this)
        applyStatusBarStyle()

        // A missing extra yields 0L, which is passed on unchanged; the id is set before loadData
        // is called.
        val sid = intent.getLongExtra("sid", 0L)
        viewModel.mStrangerId = sid
        viewModel.loadData()

        setContent {
            // The theme is read from remote config when this content composes, and it picks both
            // the surface colour and the StrangerDetailScreen theme.
            val isDarkTheme = RemoteConfigManager.isHomeDarkMode
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = if (isDarkTheme) Color.Black else Color.White
            ) {
                StrangerDetailScreen(
                    viewModel,
                    isDarkTheme,
                    { onBackPressedDispatcher.onBackPressed() }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the activity's intent, so a recreated page (rotation) reads this id, not the old one.
        setIntent(intent)
        // Replays the open animation for the reused instance, then reloads with the new id; a
        // missing extra again becomes 0L.
        overridePendingTransition(Anim.activity_open_enter, Anim.activity_open_exit)
        val sid = intent.getLongExtra("sid", 0L)
        viewModel.mStrangerId = sid
        viewModel.loadData()
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, including returns from other pages, in a coroutine cancelled
        // with the activity's lifecycle.
        lifecycleScope.launch {
            OneTrackAnalytics.trackPage("user_profile")
        }
    }

    /**
     * Makes the status bar transparent and sets bar icon contrast and nav bar colour from the same
     * dark-mode flag; onThemeChanged reruns it so the bars follow theme changes.
     */
    private fun applyStatusBarStyle() {
        val isDarkTheme = RemoteConfigManager.isHomeDarkMode
        // 透明状态栏 + 沉浸
        BarUtils.setStatusBarColor(this, AndroidColor.TRANSPARENT)
        // light mode=true 表示深色文字 → 白底 light mode 要 true，黑底 false
        BarUtils.setStatusBarLightMode(this, !isDarkTheme)
        // 底部导航栏同步主题
        BarUtils.setNavBarLightMode(this, !isDarkTheme)
        BarUtils.setNavBarColor(this, if (isDarkTheme) AndroidColor.BLACK else AndroidColor.WHITE)
    }
}
