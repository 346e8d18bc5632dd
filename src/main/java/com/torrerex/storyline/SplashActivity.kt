/*
 * Shows the launch splash screen and decides which screen the app opens next. onCreate registers
 * BackgroundPlayHelper, then either routes at once through handleLaunchIntent (when
 * "has_splash_screen" is off) or draws SplashScreen and routes from there. Both paths check in the
 * same order: privacy agreement, then teen mode, then handleDeepLink, then the main page after a
 * token refresh. handleDeepLink records the start source in SourceUtil and opens a screen chosen
 * by the link's host. Delayed navigation runs in `scope`, which onDestroy cancels.
 */
package com.torrerex.storyline

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.res.Mipmap as Images
import app.res.Strings
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.comment.ShortPlayCommentsActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import com.torrerex.storyline.biz_mainpage.main.search.result.SearchResultActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.TeenModeActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.UninstallRetainActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.BackgroundPlayHelper
import com.torrerex.storyline.debug.DebugActivity
import com.torrerex.storyline.splash.PushClickTracker
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.torrerex.storyline.R.drawable as Drawables

@SuppressLint("CustomSplashScreen")
class SplashActivity : ComponentActivity() {
    /**
     * All delayed navigation is launched here on the main thread. Because onDestroy cancels this
     * scope, any step still waiting on delay or refreshToken is dropped if the activity is
     * destroyed first.
     */
    val scope = MainScope()
    /**
     * Read once per activity instance on first use, so a change to the setting while this activity
     * lives is not seen.
     */
    private val debugSwitch by lazy { readDeItSwitch() }

    companion object {
        /**
         * Kept in the companion so it can be read without an activity instance; it is false when
         * the key was never written.
         */
        fun readDeItSwitch(): Boolean {
            return SettingUtils
                .getBoolean("de_it_switch", false)
        }
    }

    @Composable
    private fun SplashScreen() {
        val density = LocalDensity.current
        Box(modifier = Modifier.fillMaxSize().background(color = Color.White), contentAlignment = Alignment.TopStart) {

            // The composition loads asynchronously and is null until ready, so the animation
            // appears only once loading finishes.
            val composition by rememberLottieComposition(LottieCompositionSpec.Asset("huaxian.json"))
            LottieAnimation(
                composition = composition,
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset(x = 61.dp, y = (-100).dp)
                    .size(115.dp, 63.dp),
            )
            Image(
                painter = painterResource(Drawables.ic_splash_title),
                contentDescription = "好短剧快来围观",
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.6f).size(250.dp, 125.dp).offset(y = (-150).dp)
            )
            Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp).fillMaxWidth()) {

                Row(
                    modifier = Modifier.align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center){

                    Image(
                        painter = painterResource(Images.ic_launcher),
                        contentDescription = stringResource(Strings.text_app_icon),
                        modifier = Modifier.size(36.dp).clip(RoundedCornerShape(8.dp))
                    )
                    // Converting 23.dp to sp divides by the user's font scale, so the name renders
                    // at a fixed 23dp whatever the system text size is.
                    Text(
                        text = stringResource(Strings.text_app_name),
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.Black,
                        fontSize = with(density) { 23.dp.toSp() },
                        style = MaterialTheme.typography.titleMedium
                    )

                }
            }

        }
    }

    /**
     * Light mode gives dark bar icons, which stay readable on the white splash and white
     * navigation bar.
     */
    private fun setupSystemBars() {
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setNavBarLightMode(this, true)
        BarUtils.setNavBarColor(this, android.graphics.Color.WHITE)
    }

    /**
     * Gates both the link logging and the "Debug" host in handleDeepLink.
     */
    fun isDeItEnabled(): Boolean = debugSwitch

    /**
     * Routes the same way as onCreate, but without the one-second delays, because no splash
     * content is shown on this path.
     */
    fun handleLaunchIntent(intent: Intent?) {
        intent ?: return
        if (!PrivacyUtil.isPrivacyAgree()) {
            val privacyIntent = Intent(this, PrivacyActivity::class.java)
            // Unlike the splash path in onCreate, the original launch intent is passed along with
            // the privacy intent.
            scope.launch(block = DeepLinkLaunch(privacyIntent, intent, this))
            return
        }
        // Teen mode is checked before handleDeepLink, so while it is on, incoming links are not
        // followed at all.
        if (SettingUtils.getBoolean("teenager_switch", false)) {
            startActivity(Intent(this, TeenModeActivity::class.java))
            finish()
            return
        }
        if (handleDeepLink(intent)) {
            finish()
            return
        }
        // MainActivity starts only after AccountManager.refreshToken() has returned.
        scope.launch {
            AccountManager.refreshToken()
            MainActivity.start(this@SplashActivity)
            finish()
        }
    }

    fun handleDeepLink(intent: Intent): Boolean {
        // Later ref handling can overwrite this value. For example, an ACTION_MAIN intent whose
        // link has ref=abc ends with the source "abc".
        if (Intent.ACTION_MAIN == intent.action) SourceUtil.appStartSource = "icon"

        // Launcher shortcuts hand their link over in the "deeplink" extra (App.createShortcut).
        val data = intent.data ?: intent.getStringExtra("deeplink")?.let(Uri::parse) ?: return false
        // Logs the full link only when the switch is on.
        if (isDeItEnabled()) LogUtils.d("SplashLink", data.toString())
        val ref = data.getQueryParameter("ref")
        // "mipush" becomes source "push" and also starts PushClickTracker. "desktop_shortcut" is
        // stored as is, and any other non-empty ref is stored verbatim. A null or empty ref leaves
        // the source unchanged.
        when {
            ref == "mipush" -> {
                SourceUtil.appStartSource = "push"
                scope.launch(block = PushClickTracker())
            }
            ref == "desktop_shortcut" -> SourceUtil.appStartSource = "desktop_shortcut"
            !ref.isNullOrEmpty() -> SourceUtil.appStartSource = ref
        }

        // Hosts are matched exactly and are case-sensitive. An unknown host returns false, and the
        // caller then falls back to the main page.
        return when (data.host) {
            "SearchResult" -> {
                SearchResultActivity.start(this, data.getQueryParameter("") ?: "")
                true
            }
            "Main" -> {
                val landingPage = data.getQueryParameter("landingpage")
                val oneId = data.getQueryParameter("oneid")
                // Both conditions are needed to open comments. Otherwise MainActivity opens with
                // tab -1 whenever "tab" is missing or not an integer, e.g. tab=x gives -1.
                if ("selritro" == landingPage && !oneId.isNullOrEmpty()) {
                    // Escape '#' so colour values such as #RRGGBB are kept as query parameters
                    val rawUrl = data.toString().replace("#", "%23")
                    val uri = Uri.parse(rawUrl)
                    // getQueryParameter decodes %23 back to '#', so bgcolor=%23FF0000 parses to
                    // 0xFFFF0000. A malformed colour makes parseColor throw, runCatching turns
                    // that into null, and the screen still opens.
                    val bgColor = runCatching { uri.getQueryParameter("bgcolor")?.let(android.graphics.Color::parseColor) }.getOrNull()
                    val actionColor = runCatching { uri.getQueryParameter("actioncolor")?.let(android.graphics.Color::parseColor) }.getOrNull()
                    ShortPlayCommentsActivity.start(this, oneId, bgColor, actionColor, false)
                } else {
                    // tab is MainActivity's tab index (0..3, as the notification links hand it on);
                    // subtab names the Mine tab's sub-tab.
                    startActivity(Intent(this, MainActivity::class.java)
                        .putExtra(MainActivity.EXTRA_TAB_INDEX, data.getQueryParameter("tab")?.toIntOrNull() ?: -1)
                        .putExtra("extra_mine_sub_tab", data.getQueryParameter("subtab")))
                }
                true
            }
            "UnInstall" -> {
                UninstallRetainActivity.start(this)
                true
            }
            "Setting" -> {
                // The "action" value is passed through as is and may be null.
                SettingActivity.start(this, data.getQueryParameter("action"))
                true
            }
            "SearchRecommend" -> {
                SearchRecommendActivity.start(this)
                true
            }
            "PlayDramaDetail" -> {
                // This branch reads "oneId" in camel case, while the Main branch reads "oneid".
                val oneId = data.getQueryParameter("oneId") ?: ""
                // For shortcut launches, the episode comes from WidgetRefresh, and runBlocking
                // holds the calling thread until it returns. Otherwise "playOrder" is used,
                // falling back to 1 when it is absent or not an integer (playOrder=abc gives 1).
                val playOrder = if (ref == "desktop_shortcut") {
                    runBlocking(block = WidgetRefresh(oneId))
                } else {
                    data.getQueryParameter("playOrder")?.toIntOrNull() ?: 1
                }
                val isFromNotification = data.getQueryParameter("backpress") ?: ""
                PlayDetailActivity.start(
                    this,
                    oneId,
                    playOrder = playOrder,
                    backpress = isFromNotification,
                )
                true
            }
            "Debug" -> {
                // The link counts as handled whether or not the switch is on, so the caller
                // finishes the splash either way.
                if (isDeItEnabled()) DebugActivity.launch(this)
                true
            }
            "HotList" -> {
                HotListActivity.start(this, 1)
                true
            }
            else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any branch, so both the splash path and the direct path run it.
        BackgroundPlayHelper.register(this)
        // Defaults to true. When it is off, no content is set and routing happens immediately.
        if (!SettingUtils.getBoolean("has_splash_screen", true)) {
            handleLaunchIntent(intent)
            return
        }

        setContent { SplashScreen() }

        if (!PrivacyUtil.isPrivacyAgree()) {
            val intent = Intent(this, PrivacyActivity::class.java)
            // Only the privacy intent and the activity are handed over here, not the launch
            // intent.
            scope.launch(block = DelayedDeepLinkLaunch(intent, this))
        } else if (SettingUtils.getBoolean("teenager_switch", false)) {
            scope.launch {
                val intent = Intent(this@SplashActivity, TeenModeActivity::class.java)
                // Keeps the splash visible for one second before teen mode opens.
                delay(1000L)
                startActivity(intent)
                finish()
            }
        } else if (handleDeepLink(intent)) {
            finish()
        } else {
            // The total wait is the refresh time plus one second.
            scope.launch {
                AccountManager.refreshToken()
                delay(1000L)
                MainActivity.start(this@SplashActivity)
                finish()
            }
        }


        // This still runs on every splash branch, because finish() does not stop the rest of
        // onCreate from executing.
        setupSystemBars()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy(), so no pending launch can start an activity after
        // this point.
        scope.cancel()
        super.onDestroy()
    }
}
