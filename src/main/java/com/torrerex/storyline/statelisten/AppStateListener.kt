/*
 * Watches every activity's lifecycle to tell when the app as a whole enters or leaves the
 * foreground, and sends analytics events for app open, quit, background-to-front switches and
 * per-activity time on screen. onActivityStarted and onActivityStopped share the counter 初始计数: its
 * 0→1 step runs the entering work and its 1→0 step runs the leaving work. onActivityResumed stores
 * a timestamp in 列表loadTime, onActivityPaused reads it to report a duration, and
 * onActivityDestroyed removes it. Construction registers the instance with EventBus and with a
 * screen-state receiver.
 */
package com.torrerex.storyline.statelisten

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.webkit.WebSettings
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.track.quitLast
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.torrerex.storyline.biz_mainpage.main.common.ui.LauncherBadge
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.EventPipClose
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import app.collect.CollectAndHistoryManager
import app.collect.EasterEggDialog
import app.config.UserActivityTracker
import app.autooff.SleepTimer
import app.fission.invitation.InvitationClipboardManager
import app.level.UserLevelUpDialogManager
import helper.ActivityHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppStateListener(application: Application) : Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Held in the companion, so it is shared by all instances. It is set true on entering the
         * foreground and false only when a quit is recorded.
         */
        private var foreground = false
        fun isForeground(): Boolean {
            return foreground
        }
    }

    /**
     * Number of activities started but not yet stopped.
     */
    private var 初始计数 = 0
    /**
     * Set only when privacy has been agreed. If it was not agreed, a later onActivityCreated tries
     * again.
     */
    private var 初始化完成 = false
    /**
     * Stays false until the first foreground entry, so front_back is reported only on returns from
     * background and never on the cold start.
     */
    private var 冷启动标识 = false
    /**
     * Holds the elapsedRealtime ms at each activity's last resume. Entries are removed on destroy,
     * so the map does not keep finished activities.
     */
    private val 列表loadTime = linkedMapOf<Activity, Long>()
    /**
     * Caches the user agent sent with app_open. An empty value means it has not been fetched yet.
     */
    private var _current_page = ""
    /**
     * Page captured when the last activity stops. It is reused by app_quit and by the next
     * front_back.
     */
    private var _last_review_page = ""

    /**
     * Most launches pass Dispatchers.Main.immediate, so when called from a main-thread callback
     * their block runs at once.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    private val receiver = ScreenStateReceiver()

    private val powerManager =
        Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
    private val keyguardManager =
        Utils.getApp().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager


    init {
        EventBus.getDefault().register(this)
        try {
            // A failure to register the receiver is swallowed, so construction still succeeds.
            ScreenStateReceiver.registerReceiver(application, receiver)
        } catch (_: Throwable) {

        }

    }


    private fun 检查小米渠道(): Boolean {
        return SourceUtil.getChannel() == "xiaomirom" || SourceUtil.getChannel() == "weiguanquick" || SourceUtil.getChannel() == "xiaomi40w"

    }

    /**
     * Lazy, so the channel is checked once per instance.
     */
    private val 是否小米机 by lazy {
        检查小米渠道()
    }


    /**
     * Runs on a cached pool thread. It is skipped for the listed channels, and any error is
     * swallowed.
     */
    private fun 启动UA预热(activity: Activity) {
        if (!是否小米机) {
            try {
                ActivityHelper.init(activity, activity)
            } catch (_: Throwable) {

            }
        }
    }


    /**
     * Example: resumed at 10000 ms and paused at 12500 ms gives a duration of 2500. With no stored
     * entry, getOrDefault yields 0 and nothing is sent.
     */
    private fun 计算活动时长(activity: Activity) {
        scope.launch(Dispatchers.Main.immediate) {
            if (列表loadTime.getOrDefault(activity, 0) > 0) {
                val value =
                    SystemClock.elapsedRealtime() - 列表loadTime.getOrDefault(activity, 0)
                OneTrackAnalytics.track("app_duration", mapOf("duration" to value))

            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPipSurfaceClose(event: EventPipClose) {
        scope.launch(Dispatchers.Main.immediate, block = AppQuitTrackLambda())
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        SourceUtil.addActivity(activity)


        if (!初始化完成 && PrivacyUtil.isPrivacyAgree()) {
            初始化完成 = true

            ThreadUtils.getCachedPool().execute {
                启动UA预热(activity)
            }

        }
        LauncherBadge.clearBadge(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        UserLevelUpDialogManager.onActivityDestroyed(activity)
        列表loadTime.remove(activity)


        SourceUtil.removeActivity(activity)

        // The toast is cancelled only when its context is the activity being destroyed.
        val toastContext = CustomToastUtil.mToastContextRef?.get()
        if (toastContext == activity) {
            CustomToastUtil.cancelCurrentToast()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        UserLevelUpDialogManager.onActivityStopped(activity)
        计算活动时长(activity)

    }

    override fun onActivityResumed(activity: Activity) {
        UserLevelUpDialogManager.onActivityResumed(activity)
        列表loadTime[activity] = SystemClock.elapsedRealtime()
        scope.launch {
            InvitationClipboardManager.maybeShow(activity)
        }
        EasterEggDialog.showIfPending(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement: the block runs only when the last started activity stops.
        if (--初始计数 == 0) {
            // Taken from the page key of lastPageInfo, with an empty string when it is absent.
            _last_review_page =
                (OneTrackAnalytics.lastPageInfo()?.get("page") ?: "") as String

            scope.launch(Dispatchers.Main.immediate, block = StateListenStartLambda())

            // The sleep timer survives going to background only while background playback or PiP
            // is running.
            if (!PlayBackService.isRunning() && !PipService.isRunning()) {
                //没有正在后台播放，则取消定时器
                SleepTimer.cancelTimer()
            }

            // A quit is recorded only when PiP is not running and the screen is interactive, on
            // and unlocked. Leaving by screen-off or lock keeps foreground true and sends no
            // app_quit.
            if (!PipService.isRunning() && powerManager.isInteractive && !ScreenStateReceiver.isScreenOff && !keyguardManager.isDeviceLocked) {

                //退出

                foreground = false
                scope.launch(Dispatchers.Main.immediate) {
                    OneTrackAnalytics.quitLast()
                    OneTrackAnalytics.track("app_quit", mapOf("page" to _last_review_page))
                }

            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment compared to 0, so the block runs only on the 0→1 step.
        if ((初始计数++ == 0)) {

            InvitationClipboardManager.enableShow()

            scope.launch(Dispatchers.Main.immediate) {
                CollectAndHistoryManager.syncData()
            }

            // While PiP is running, no front_back or app_open is sent.
            if (!PipService.isRunning()) {
                if (冷启动标识) {
                    //只记录从后台切换的


                    scope.launch(Dispatchers.Main.immediate) {
                        // Falls back to the tracker's last page when no page was captured at the
                        // last stop.
                        val page = if (_last_review_page.isEmpty()) {
                            OneTrackAnalytics.lastPageInfo()?.get("page") ?: ""
                        } else {
                            _last_review_page
                        }


                        OneTrackAnalytics.track(
                            "front_back",
                            mutableMapOf(
                                "page" to page,
                                "by_screen" to ScreenStateReceiver.isScreenOn,
                                "item_docid" to DataUtils.getInstance().getData("current_item_docid"),
                                "item_title" to DataUtils.getInstance().getData("current_item_title")
                            )
                        )

                        // Cleared after sending, so the next switch does not report the same item
                        // again.
                        DataUtils.getInstance().removeData("current_item_docid")
                        DataUtils.getInstance().removeData("current_item_title")

                    }

                } else {
                    冷启动标识 = true
                }

                // When this flag is set, it is reset and the method returns before foreground is
                // set and before app_open is sent.
                if (ScreenStateReceiver.isScreenOn) {
                    ScreenStateReceiver.setScreenOn(false)
                    return
                }

                foreground = true
                UserActivityTracker.recordTodayActivity()

                scope.launch(Dispatchers.Main.immediate) {
                    // The user agent is fetched only on the first open. On an exception the
                    // http.agent property is used, or an empty string.
                    if (_current_page.isEmpty()) {
                        _current_page = try {
                            withContext(Dispatchers.Main.immediate) {
                                WebSettings.getDefaultUserAgent(Utils.getApp())
                            }
                        } catch (e: Exception) {
                            // 获取失败返回默认UA
                            System.getProperty("http.agent") ?: ""
                        }
                    }

                    // pkg_name is null when the activity has no referrer.
                    OneTrackAnalytics.track(
                        "app_open",
                        mapOf(
                            "rag" to SettingUtils.getString("ragId", ""),
                            "ua" to _current_page,
                            "pkg_name" to activity.referrer?.host
                        )
                    )
                }
            }

        }


    }
}
