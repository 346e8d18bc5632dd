/*
 * Sends analytics events to a OneTrack SDK instance along with a shared map of common properties.
 * initOneTrack must run first: it builds the instance, registers mCommonKey as its dynamic common
 * property and loads the OAID. Until the instance and OAID are ready, track saves events to MMKV,
 * and replayPendingEvents later passes them back through track. While mCommonKey is still empty,
 * events wait in mEventQueue for the deferred init. After that they go straight to innerTrack.
 */
package com.torrerex.dependencies.track

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.device.AppHelper
import app.services.ServiceRegistry
import config.RemoteConfig
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.BrightnessManager
import com.torrerex.dependencies.utils.CommonParams
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.NewUserUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.SourceUtil
import com.tencent.mmkv.MMKV
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack
import account.AccountService
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object OneTrackAnalytics {
    private const val TAG = "OneTrackAnalytics"

    /**
     * Receives each sent event with the common properties merged in, right after onTrackEvent;
     * both stay null unless a caller sets them.
     */
    var onDebugTrackMessage: ((String, Map<String, Any?>) -> Unit)? = null

    /**
     * The setter gets another JVM name so it does not clash with setOnTrackEvent below, which
     * takes the same function type.
     */
    var onTrackEvent: ((String, Map<String, Any?>) -> Unit)? = null
        @JvmName("onTrackEvent") set

    // Callers hand the listener over in the setter form.
    fun setOnTrackEvent(listener: (String, Map<String, Any?>) -> Unit) {
        onTrackEvent = listener
    }

    /**
     * Set by initOneTrack; track checks isInitialized, but initCommonParams, innerTrack and
     * setCommentParams assume it is already set.
     */
    internal lateinit var sOneTrack: OneTrack

    /**
     * Holds events saved before the SDK is ready, keyed as event name, "+", then epoch
     * milliseconds at write time, with params stored as a Bundle.
     */
    private val oneTraceDB by lazy { MMKV.mmkvWithID("one_track_cache_db", 1) }
    /**
     * Makes a save in track wait while replayPendingEvents runs, so the save lands after clear()
     * and is not wiped.
     */
    private val mAsyncLock = Any()
    private val mOaidOrEmpty = AtomicReference("") // never null, but may be empty
    /**
     * Set only after mOaidOrEmpty has been stored; track keeps saving events while it is false.
     */
    private val mOaidInited = AtomicBoolean(false)
    /**
     * Last user id passed to login; the login listener compares against it so the same id is not
     * logged in twice.
     */
    private val mLastTrackedUid = AtomicLong(0L)

    private val mEventQueue = ConcurrentLinkedQueue<Pair<String, Map<String, Any?>>>()
    internal val mCommonKey = mutableMapOf<String, Any>()
    /**
     * Lets only one OneTrackDeferredInit run at a time; it is reset in a finally block.
     */
    internal val mIsInitializing = AtomicBoolean(false)
    /**
     * Made once on first use, so every event of one process run shares the same session value.
     */
    private val mSession by lazy {
        UUID.randomUUID().toString()
    }

    private val mAccountManager: AccountService? by lazy { ServiceRegistry.instance.getImplementation(AccountService::class.java) }

    /**
     * Clamps a numeric "duration" to 0..1 hour for content_item_video_over and to 0..24 hours for
     * other events. Example: 5,000,000 on content_item_video_over becomes 3,600,000, and -20
     * becomes 0. In-range values, non-numbers and a missing key are left alone. It edits the map
     * in place, so innerTrack passes a copy.
     */
    internal fun checkDuration(event: String, params: MutableMap<String, Any?>) {
        val durationMs = params["duration"] ?: return
        val maxDurationMs = if (event == "content_item_video_over") 3600 * 1000L else 24 * 3600 * 1000L
        if (durationMs is Number) {
            val d = durationMs.toLong()
            if (d !in 0 .. maxDurationMs) {
                params["duration"] = d.coerceIn(0, maxDurationMs)
            }
        }
    }

    private fun getLightnessInfo(): Int {
        return try {
            Settings.System.getInt(Utils.getApp().contentResolver, "screen_brightness")
        } catch (e: Settings.SettingNotFoundException) {
            0
        }
    }


    /**
     * Logs in with the current user id and records it as last tracked, then fills the common
     * properties.
     */
    internal fun initCommonParams() {
        var authResultCode = IdUtils.userIdByBlocked
        mLastTrackedUid.set(authResultCode)
        sOneTrack.login(authResultCode.toString(), OneTrack.UserIdType.OTHER, mapOf())
        setCommentParams()
    }

    /**
     * Sends each saved event back through track with runBlocking, then clears the store; entries
     * that do not decode to a Bundle are skipped but still cleared. It runs only after mOaidInited
     * is true, so track does not save them again.
     */
    private fun replayPendingEvents() {
        synchronized(mAsyncLock) {
            oneTraceDB.run {
                allKeys()?.forEach { key ->
                    val data = decodeParcelable(key, Bundle::class.java) ?: return@forEach
                    runBlocking(block = PendingEventReplay(key, data))
                }
                clear()
            }
        }
    }

    internal fun processQueuedEvents() {
        var pair = mEventQueue.poll()
        while (pair != null) {
            val (eventName, params) = pair
            runBlocking { innerTrack(eventName, params) }
            pair = mEventQueue.poll()
        }
    }

    /**
     * Runs inside the setCommentParams callback, so the common properties are refreshed and stay
     * locked while the event is sent. The params are copied before the clamp, so the caller's map
     * is left unchanged. The listener copy puts the common keys last, so they overwrite params
     * with the same name.
     */
    internal suspend fun innerTrack(event: String, params: Map<String, Any?>) {
        withContext(Dispatchers.IO) {
            setCommentParams {
                val mutableTrackedData = params.toMutableMap()
                checkDuration(event, mutableTrackedData)
                sOneTrack.track(event, mutableTrackedData)
                val callbackData = mutableTrackedData.toMutableMap().apply {
                    putAll(mCommonKey)
                }
                onTrackEvent?.invoke(event, callbackData)
                //debug
                onDebugTrackMessage?.invoke(event,callbackData)
            }
        }
    }

    private fun isNotificationsEnabled(): Boolean {
        return NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled()
    }


    /**
     * Rewrites the common properties from their sources, then runs callback while still holding
     * the map's lock. Keys added through addCommonParams stay unless this list overwrites them.
     */
    internal fun setCommentParams(callback: () -> Unit = {}) {
        synchronized(mCommonKey) {
            mCommonKey.apply {
                this["session"] = mSession //会话session
                this["device_info"] = IdUtils.deviceId // 设备信息 (deviceid)
                this["experiment_id"] = emptyList<String>()//实验信息
                this["is_first_day"] = NewUserUtil.isNewUser() //首日用户
                this["app_launch_way"] =  SourceUtil.appStartSource //启动方式
                this["default_homepage"] = CommonParams.defaultHomepage() //首页导流模式
                this["device_owning_firm"] = DeviceUtils.getManufacturer() //手机厂商
                this["device_name"] = DeviceUtils.getModel() //手机型号
                this["device_type"] = if (AppHelper.isSquareScreen()) "pad" else "phone" //手机类型
                this["font_scale"] = if (AppHelper.isLargeFont()) "1.16" else "default" // 系统设置 default 正常
                this["is_sys_darkmode"] = false //系统黑白
                this["is_personnal_content_recommend"] = false //个性内容推荐
                this["androidid"] = sOneTrack.getAndroidId(Utils.getApp()) //安卓id
                this["is_push_notification"] = isNotificationsEnabled() //是否开启推送
                this["is_login"] = (IdUtils.userIdByBlocked != 0L)
                this["exp_id"] = RemoteConfig.instance.experimentId()
                this["is_picture_in_picture"] = SettingUtils.getBoolean("is_pip_mode",false) // pip false 未开启
                this["lightness_info"] = getLightnessInfo()
                this["env_brightness"] = BrightnessManager.getCurrentLux()
                this["activity_brightness"] = BrightnessManager.getCurrentWindowBrightness()
                // Set only for a non-empty promoter id, and never removed by later fills.
                IdUtils.getPromoterId()?.takeIf { it.isNotEmpty() }?.let {
                    this["newuser_active_way"] = it
                }
                // The "oa" key is refreshed on every fill; it holds the stored OAID once one is
                // known, and the fallback value before that.
                this["oa"] = mOaidOrEmpty.get().ifEmpty { IdUtils.getOaidOrDeviceIdIfEmpty() }
                callback()
            }
        }
    }

    fun addCommonParams(key: String, value: Any) {
        synchronized(mCommonKey) { mCommonKey[key] = value }
    }

    /**
     * Loads the OAID from settings if one was saved. Otherwise it asks the SDK on a pool thread
     * and saves the result. With a saved value, initCallback runs at once on the calling thread.
     * Otherwise it is posted to the main thread. Both paths then replay the saved events.
     */
    fun initOneTrack(
        context: Context,
        channel: String,
        useCustomPrivacyPolicy: Boolean,
        initCallback: (String) -> Unit = {}
    ) {
        val configuration = Configuration.Builder()
            .setAppId("31000402509")
            .setChannel(channel)
            .setMode(OneTrack.Mode.APP)
            .setExceptionCatcherEnable(true)
            .setUseCustomPrivacyPolicy(useCustomPrivacyPolicy)
            .build()
        sOneTrack = OneTrack.createInstance(context, configuration)
        // Returns mCommonKey itself rather than a copy taken now.
        sOneTrack.setDynamicCommonProperty {
            mCommonKey
        }
        // Debug mode is on when the "log" setting is true, and otherwise only if a OneTrack folder
        // exists at the root of external storage.
        if (SettingUtils.getBoolean("log",false)) {
            OneTrack.setDebugMode(true)
        }else{
            OneTrack.setDebugMode(File(Environment.getExternalStorageDirectory().path + "/OneTrack").exists())
        }
        // When the user id changes, the SDK logs out and logs in again. The compareAndSet makes
        // only one of two racing callbacks do this. If the id has not changed, nothing happens.
        mAccountManager?.addLoginListener {
            val currentUid = IdUtils.userIdByBlocked
            val lastTrackedUid = mLastTrackedUid.get()
            if (lastTrackedUid != currentUid && mLastTrackedUid.compareAndSet(
                    lastTrackedUid,
                    currentUid
                )
            ) {
                sOneTrack.logout()
                sOneTrack.login(currentUid.toString(), OneTrack.UserIdType.OTHER, mapOf())
            }
        }
        SettingUtils.getString("oaid","").let {
            if (it.isNotEmpty()) {
                mOaidOrEmpty.set(it)
                mOaidInited.set(true)
                initCallback(it)
                ThreadUtils.getCachedPool().execute {
                    replayPendingEvents()
                }
            } else{
                ThreadUtils.getCachedPool().execute{
                    val oaid = sOneTrack.getOAID(context)
                    SettingUtils.put("oaid",oaid)
                    mOaidOrEmpty.set(oaid)
                    mOaidInited.set(true)
                    ThreadUtils.getMainHandler().post {
                        initCallback(oaid)
                    }
                    replayPendingEvents()
                }
            }
        }
        // Fills the common properties off the calling thread; once the map is non-empty, track
        // sends directly.
        ThreadUtils.getCachedPool().execute { setCommentParams() }
    }

    /** A click on the named button of the given page. */
    suspend fun trackClick(page: String, button: String) =
        track("function_button_click", mapOf("page" to page, "button" to button))

    /** The named button was shown, on the page exposed last. */
    suspend fun trackExpose(button: String) =
        track("function_button_expose", mapOf("page" to lastPageInfo()?.get("page"), "button" to button))

    /**
     * Saves the event while the instance or OAID is not ready. Queues it while the common
     * properties are empty, starting the deferred init if none is running. Otherwise it sends it
     * now. Saving happens on a pool thread without waiting.
     */
    suspend fun track(event: String, params: Map<String, Any?>) {
        if (!::sOneTrack.isInitialized || !mOaidInited.get()) {
            // not ready yet: persist the event so it can be replayed once the OAID is known
            ThreadUtils.getCachedPool().execute {
                synchronized(mAsyncLock) {
                    oneTraceDB.encode(
                        event + "+" + System.currentTimeMillis(),
                        params.toBundle()
                    )
                }
            }
        } else if (mCommonKey.isEmpty()) {
            if (mIsInitializing.compareAndSet(false, true)) {
                CoroutineScope(Dispatchers.IO).launch(block = OneTrackDeferredInit())
            }
            mEventQueue.add(event to params)
        } else {
            innerTrack(event, params)
        }
    }

}

fun Map<String, Any?>.toBundle(): Bundle {
    return MapBundleUtils.mapToBundle(this)
}

fun Bundle.toMap(): Map<String, Any?> {
    return MapBundleUtils.bundleToMap(this)
}

suspend fun Map<String, Any>.track(event: String) = OneTrackAnalytics.track(event,this)
