package com.torrerex.storyline.biz_mainpage.trending

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.config.RemoteConfigManager
import app.config.SessionInitializer
import app.device.AppHelper
import app.res.Anim
import app.services.ServiceRegistry
import config.RemoteConfig
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.track.EnvSensorCollector
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CommonParams
import com.torrerex.dependencies.utils.NewUserUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack
import task.SuspendTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import screen.ScreenOrientationLockFactory
import orientation.ScreenOrientationLock

/**
 * Translucent play detail screen. It reports isFinished() as true and slides out to the right when
 * it closes.
 */
open class PlayDetailTranslucentActivity : PlayDetailActivity() {

    private val oneTrack: OneTrack by lazy {
        OneTrack.createInstance(
            Utils.getApp(), Configuration.Builder().setAppId("YOUR_ONETRACK_APP_ID")
                .setChannel(SourceUtil.getChannel()).setMode(OneTrack.Mode.APP)
                .setExceptionCatcherEnable(true)
                .setUseCustomPrivacyPolicy(RemoteConfigManager.instance.isUseCustomPrivacyPolicy())
                .build()
        )
    }

    private var orientationLock: ScreenOrientationLock? = null
    private val translucent = true

    /**
     * Always true, because translucent never changes.
     */
    override fun isFinished(): Boolean = translucent

    override fun finish() {
        super.finish()
        // The enter animation is zero, so only the outgoing slide plays. The call has to come
        // after super.finish() to apply to this transition.
        overridePendingTransition(0, Anim.slide_out_right)
    }

    /**
     * Landscape locks the orientation and any other orientation unlocks it. The lock is updated
     * before super handles the change.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            orientationLock?.lock()
        } else {
            orientationLock?.unlock()
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the extras written by handleDeepLink are already in
        // the intent during base setup.
        if (handleDeepLink(intent)) {
            // A missing extra or query value falls back to an empty string.
            val oaid = intent.getStringExtra("o") ?: ""
            val oneId = intent.data?.getQueryParameter("oneId") ?: ""
            // Opened from a deep link before privacy consent: agree for this session only and bring the SDKs up
            if (!PrivacyUtil.isPrivacyAgree()) {
                PrivacyUtil.setSingleFakeAgree(true)
                if (oaid.isNotEmpty()) {
                    initSdks(oaid, oneId)
                } else {
                    // Without an OAID passed in, the ID is fetched on the IO dispatcher and SDK
                    // setup runs there too. This can finish after onCreate has returned.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val id = oneTrack.getOAID(Utils.getApp())
                        initSdks(id, oneId)
                    }
                }
            }

            // Only deep-link launches get an opaque black window background.
            window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }
        super.onCreate(savedInstanceState)
        // The screen is locked right after creation. After 800 ms it is unlocked only if it is in
        // portrait, so a landscape start stays locked.
        orientationLock = ScreenOrientationLockFactory.create(this)
        orientationLock?.lock()
        lifecycleScope.launch {
            delay(800)
            if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                orientationLock?.unlock()
            }
        }
    }

    companion object {
        fun launch(context: Context) {
            // Square screens open the Pad subclass instead.
            val intent = if (AppHelper.isSquareScreen()) {
                Intent(context, PlayDetailTranslucentPadActivity::class.java)
            } else {
                Intent(context, PlayDetailTranslucentActivity::class.java)
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task. NEW_TASK is
            // required when the context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun launchWithOptions(
            context: Context,
            oneId: String,
            position: Int? = null,
            playOrder: Int? = null,
            reviewId: String? = null,
            backpress: String? = null,
            from: String? = null,
            traceId: String? = null,
            traceKv: String? = null,
            showCommentDeletedToast: Boolean? = null,
            mute: Boolean = false,
            playTimeMs: Int? = null,
            offlineDramaSource: String? = null
        ) {
            val intent = if (AppHelper.isSquareScreen()) {
                Intent(context, PlayDetailTranslucentPadActivity::class.java)
            } else {
                Intent(context, PlayDetailTranslucentActivity::class.java)
            }
            // Mute is written to a global setting rather than an extra, so it lasts beyond this
            // launch.
            if (mute) {
                SettingUtils.put("player_mute_switch", true)
            } else {
                SettingUtils.put("player_mute_switch", false)
            }
            intent.putExtra("media_one_id", oneId)
            position?.let {
                intent.putExtra("from_item_position", it)
            }
            playOrder?.let {
                // Play order is at least 1; for example, 0 or -3 becomes 1.
                intent.putExtra("playOrder", playOrder.coerceAtLeast(1))
            }
            backpress?.let {
                intent.putExtra("backpress", it)
            }
            from?.let {
                intent.putExtra("from_item_card", it)
            }
            reviewId?.let {
                intent.putExtra("review_id", it)
            }
            traceId?.let {
                intent.putExtra("trace_id", it)
            }
            traceKv?.let {
                intent.putExtra("traceKv", it)
            }
            showCommentDeletedToast?.let {
                intent.putExtra("showCommentDeletedToast", showCommentDeletedToast)
            }
            playTimeMs?.let {
                intent.putExtra("playTimeMs", playTimeMs)
            }
            offlineDramaSource?.let {
                intent.putExtra("offline_drama_source", offlineDramaSource)
            }
            // Zero animation resources mean the launch plays no transition.
            context.startActivity(
                intent,
                ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle()
            )
        }
    }

    /**
     * The OAID is stored first, then analytics, common params, session and remote config are set
     * up. The env sensor starts only in the fetchRemoteConfig callback.
     */
    private fun initSdks(oaid: String, oneId: String) {
        SettingUtils.put("oaid", oaid)
        val channel = SourceUtil.getChannel()
        val config = RemoteConfigManager.instance
        OneTrackAnalytics.initOneTrack(
            applicationContext,
            channel,
            config.isUseCustomPrivacyPolicy()
        )
        CommonParams.init(applicationContext)
        SessionInitializer.instance.initialize()
        RemoteConfig.instance.init(applicationContext)
        config.fetchRemoteConfig(oneId) { startEnvSensor() }
        lifecycleScope.launch {
            // If no SuspendTask implementation is registered, nothing runs.
            ServiceRegistry.instance.getImplementation(SuspendTask::class.java)?.execute()
        }
    }

    private fun startEnvSensor() = EnvSensorCollector.start()

    // Records the start source and, for a drama detail deep link, copies its query into the intent extras
    private fun handleDeepLink(intent: Intent): Boolean {
        val uri = intent.data ?: return false
        uri.getQueryParameter("ref")?.let { source ->
            if (source.isNotEmpty()) {
                SourceUtil.setAppStartSource(source)
                // The channel is set only for new users whose ref starts with this prefix.
                if (NewUserUtil.isNewUser() && source.startsWith("weiguanquick")) {
                    SourceUtil.setWeiGuanChannel("weiguanquick")
                }
            }
        }
        when (uri.host) {
            "PlayDramaDetail" -> {
                val mediaOneId = uri.getQueryParameter("oneId") ?: ""
                // An unparseable value is stored as null. Otherwise "playOrder=0" becomes 1 and
                // "playTimeMs=-5" becomes 0.
                val playOrder = uri.getQueryParameter("playOrder")?.toIntOrNull()
                val playTimeMs = uri.getQueryParameter("playTimeMs")?.toIntOrNull()
                intent.putExtra("media_one_id", mediaOneId)
                intent.putExtra("playOrder", playOrder?.coerceAtLeast(1))
                intent.putExtra("playTimeMs", playTimeMs?.coerceAtLeast(0))
                intent.putExtra("from_item_card", "weiguanquick")
                intent.putExtra("from_item_position", 1)
                // Only this host returns true. Any other URI still records ref but skips the
                // deep-link setup.
                return true
            }
        }
        return false
    }
}
