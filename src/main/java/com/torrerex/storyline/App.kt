/*
 * Process-wide startup: key-value storage, library setup, service registration, launcher shortcuts
 * and the app's image loader. onCreate initializes MMKV in every process, then returns early
 * outside the main process. In the main process, libraries, services, network and crash handling,
 * account and shortcuts are set up unconditionally. Analytics, common parameters, remote config,
 * push and widget refresh run only when the privacy agreement flag is set, and several steps chain
 * later work into completion callbacks. The activity lifecycle listener is registered last whether
 * or not the user has agreed.
 */
package com.torrerex.storyline

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Icon
import android.os.Build

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

import com.blankj.utilcode.util.ProcessUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.track.CompetitorAppDetector
import com.torrerex.dependencies.track.EnvSensorCollector
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CommonParams
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.torrerex.storyline.base_data.db.RoomCrashHandler
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.widget.HomeWidgetProvider
import com.torrerex.storyline.statelisten.AppStateListener
import com.tencent.mmkv.MMKV

import id.MiuiWidgetHelper
import actor.FanCountProvider
import app.channel.ChannelReader
import app.push.PushManager
import app.push2.VendorPushConfig
import app.push2.PushListener
import app.push2.PushMessage
import app.services.ServiceRegistry
import account.impl.AccountServiceImpl
import account.AccountService
import login.LoginInterceptor
import task.SuspendTask
import serviceimpl.LoginInterceptorImpl
import serviceimpl.SuspendTaskImpl
import config.RemoteConfig
import app.config.RemoteConfigManager
import app.config.SessionInitializer
import app.config.UserActivityTracker
import app.upvote.compose.MessageUtil
import app.preload.NetworkPreloader
import coldstart.ShortVideoSync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
open class App : Application(), ImageLoaderFactory {

    /**
     * Private extensions on App, used only as callbacks passed to initializers in onCreate.
     */
    companion object {
        private fun App.reportCompetitorApp(channel: String) {
            CompetitorAppDetector.report(this@reportCompetitorApp)
        }

        private fun App.initDeferredServices() {
            NetworkPreloader.initPreload()
        }

        private fun App.startEnvSensors() {
            EnvSensorCollector.start()
        }
    }

    /**
     * Each incoming push message records a fixed analytics event with empty parameters; the
     * message itself is not read.
     */
    class PushMessageListener : PushListener {
        override fun onMessage(msg: PushMessage) {
            // Main.immediate runs the block inline when already on the main thread and otherwise
            // posts it there.
            CoroutineScope(Dispatchers.Main.immediate).launch {
                OneTrackAnalytics.track("push_receive", emptyMap())
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before the process check so MMKV storage is usable in every process, not only the
        // main one.
        MMKV.initialize(this)
        if (!ProcessUtils.isMainProcess()) return

        // ── 1. 第三方库/工具类 ──
        configureLibraries()
        // ── 2. 网络监听 ──
        NetworkConnectivityReceiver.register(this)
        // ── 7. 崩溃捕获 ──
        RoomCrashHandler.init(this)
        // ── 3. 账号初始化 ──
        AccountManager.initialize(this)
        MessageUtil.registerListener()
        FanCountProvider.register()
        // ── 5. 快捷方式 ──
        createShortcuts()

        // ═══════════════ 隐私合规：以下代码必须在用户同意后执行 ═══════════════
        if (PrivacyUtil.isPrivacyAgree()) {
            // ── 5. OneTrack SDK ──
            OneTrackAnalytics.initOneTrack(
                this,
                SourceUtil.getChannel().ifEmpty { "xiaomi" },
                RemoteConfigManager.isUseCustomPrivacyPolicy()) {
                // Receives the string the analytics initializer passes to its callback once it is
                // set up.
                reportCompetitorApp(it)
            }
            // 公共参数初始化
            CommonParams.init(this)

            MiuiWidgetHelper.init()

            SessionInitializer.initialize {
                // Deferred network preloading starts only after the session initializer invokes
                // this callback.
                initDeferredServices()
            }

            // ── 9. 远程配置拉取 ──
            RemoteConfigManager.fetchRemoteConfig {
                // ── 10. 环境传感器采集 ──
                startEnvSensors()
            }

            // Must precede updateWidgets, which reads a boolean from RemoteConfig.
            RemoteConfig.init(this)

            // ── 11. 消息推送初始化 ──
            PushManager.init(
                VendorPushConfig(
                    "YOUR_PUSH_APP_ID", "YOUR_XIAOMI_APP_ID",
                    "YOUR_XIAOMI_APP_KEY", "YOUR_PUSH_APP_KEY",
                    "YOUR_PUSH_APP_SECRET", "", "", ""),
                this
            )
            updateWidgets()
            // The message callback is set before push registration is requested.
            registerMessageListener()
            // Registers with the vendor's push service (only where the device supports it).
            PushManager.register()
            HomeWidgetProvider.launchRefresh(this)
            ShortVideoSync.preload()
        }

        // ── 12. Activity 生命周期监听 ──
        registerActivityLifecycleCallbacks(AppStateListener(this))
    }

    private fun configureLibraries() {
        if (ChannelReader.getChannelId() == "xiaomi40w") {
            SourceUtil.setWeiGuanChannel("xiaomi40w")
        }
        // ── UtilCode 日志：关闭 ──
        com.blankj.utilcode.util.LogUtils.getConfig()
            .setLogHeadSwitch(false)   // 关闭日志头（时间/线程/TAG）
            .setBorderSwitch(false)    // 关闭日志边框
            .setLogSwitch(false)
        // Binds each interface to an implementation in the registry; this runs inside
        // configureLibraries, so it happens before AccountManager.initialize.
        ServiceRegistry.register(AccountService::class.java, AccountServiceImpl())
        ServiceRegistry.register(LoginInterceptor::class.java, LoginInterceptorImpl())
        ServiceRegistry.register(SuspendTask::class.java, SuspendTaskImpl())


    }

    private fun updateWidgets() {
        // In teenager mode nothing is scheduled or cancelled, so any existing refresh schedule
        // stays as it is.
        if (SettingUtils.Setting.isTeenagerMode()) {
            return
        }
        // A missing key yields false, which cancels the refresh.
        val enableNewDramaSwitch = RemoteConfig.getBoolean("new_drama_count_switch", false)

        if (enableNewDramaSwitch) {
            UserActivityTracker.scheduleRemoteConfigRefresh(this)
        } else {
            UserActivityTracker.cancelRemoteConfigRefresh(this)
        }
    }

    private fun registerMessageListener() {
        PushManager.setCallback(PushMessageListener())
    }

    /**
     * runCatching absorbs any exception from shortcut building so onCreate continues; the Result
     * is discarded.
     */
    private fun createShortcuts() = runCatching {
        // ShortcutManager exists only from API 25 (N_MR1), so older devices get no shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Assigning dynamicShortcuts replaces the whole set, so turning the uninstall switch
            // off removes that shortcut on the next start.
            getSystemService(ShortcutManager::class.java)
                ?.dynamicShortcuts = buildList {
                // Defaults to true when the setting has never been written.
                if (SettingUtils.getBoolean("shortcut_uninstall_switch", true)) {
                    add(createShortcut("unInstallShortcut", "卸载", R.drawable.ic_shortcut_uninstall,
                        "duohua://UnInstall?ref=shortcut_uninstall",0))
                }
                add(createShortcut("clearShortcut", "清理手机缓存", R.drawable.ic_shortcut_clear,
                    "duohua://Setting?action=clear&ref=shortcut_clear",1))
                add(createShortcut("historyShortcut", "历史观看", R.drawable.ic_shortcut_history,
                    "duohua://Main?tab=3&subtab=history&ref=shortcut_history",2))
                add(createShortcut("collectShortcut", "最多收藏", R.drawable.ic_shortcut_collect,
                    "duohua://Main?tab=2&subtab=mostcollect&ref=shortcut_mostcollect",3))
                add(createShortcut("hotShortcut", "全网热播短剧", R.drawable.ic_shortcut_hotlist,
                    "duohua://HotList?ref=shortcut_hot",4))
                add(createShortcut("continueShortcut", "继续随便看看", R.drawable.ic_shortcut_trending,
                    "duohua://Main?tab=1&ref=shortcut_trending",5))
            }
        }
    }

    private fun createShortcut(
        id: String,
        label: String,
        iconRes: Int,
        deeplink: String,
        rank: Int
    ): ShortcutInfo {

        // Every shortcut opens SplashActivity as a launcher intent and carries its target only in
        // the "deeplink" extra; rank orders the shortcuts, lowest first.
        return ShortcutInfo.Builder(this, id).setShortLabel(label)
            .setIcon(createShortcutIcon(this, iconRes)).setIntent(
                Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    setClass(this@App, SplashActivity::class.java)
                    // NEW_TASK allows the launch from outside an activity; CLEAR_TOP removes
                    // activities above an existing SplashActivity instance.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("deeplink", deeplink)
                }).setRank(rank) // 数字越小位置越靠前
            .build()
    }

    private fun createShortcutIcon(context: Context, iconRes: Int): Icon {
        // Converts dp to pixels: at density 3 the bitmap is 72 px and the icon 60 px, leaving a 6
        // px margin on each side.
        val density = context.resources.displayMetrics.density
        val size = (24 * density).toInt()
        val iconSize = (20 * density).toInt()

        // 1. 创建Bitmap容器
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 2. 绘制红色圆形背景
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FFFF002B")
        }
        // The circle's radius is half the bitmap size, so it fills the bitmap edge to edge.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, bgPaint)

        // 3. 绘制原始图标（居中并留出边距）
        ContextCompat.getDrawable(context, iconRes)!!.apply {
            val left = (size - iconSize) / 2
            val top = (size - iconSize) / 2
            setBounds(left, top, left + iconSize, top + iconSize)
            draw(canvas)
        }
        return Icon.createWithBitmap(bitmap)
    }

    /**
     * 提供全局 ImageLoader，并配置 GIF 解码能力。
     */
    override fun newImageLoader(): ImageLoader {
        // From API 28, the ImageDecoder-based decoder handles animated images; older versions use
        // GifDecoder. RGB_565 uses 2 bytes per pixel and has no alpha channel, so transparent
        // pixels cannot be kept.
        return ImageLoader.Builder(this).components {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }.bitmapConfig(Bitmap.Config.RGB_565).build()
    }

}
