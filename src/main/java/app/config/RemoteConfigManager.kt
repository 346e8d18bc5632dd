/*
 * Holds the app's remote configuration in one singleton object. Fields start at coded defaults,
 * the init block restores some of them from MMKV and SettingUtils, and saveHomeConfig then
 * overwrites them from an IndexData object. Config reaches saveHomeConfig by three routes: a
 * stored debug JSON, a stored cache, or a coroutine that fetchRemoteConfig launches.
 * saveHomeConfig sets plain fields on the caller's thread, persists many values, posts LiveData,
 * and hands several Compose-backed values to coroutines on the main dispatcher. Compose state
 * fields let UI recompose when they change, and @Volatile fields are read from other threads.
 */
package app.config

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.net.SessionManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CommonParams
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.AppUpdateInfo
import com.torrerex.storyline.base_data.main.entity.CompletionShareGuide
import com.torrerex.storyline.base_data.main.entity.FeedbackItem
import com.torrerex.storyline.base_data.main.entity.IndexData
import com.torrerex.storyline.base_data.main.entity.LevelExpInfo
import com.torrerex.storyline.base_data.main.entity.PendentConfig
import com.torrerex.storyline.base_data.main.entity.PlayListDto
import com.torrerex.storyline.base_data.main.entity.PreferencesTag
import com.torrerex.storyline.base_data.main.entity.BrimeLinConfig
import com.torrerex.storyline.base_data.main.entity.SplashConfig
import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import danmaku.DanmakuPrefs
import drama.main.api.MainApi
import home.HomeConfigObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import config.RemoteConfig
import theme.ThemeModeNotifier
import ui.HomeStyle
import kotlin.math.abs

/**
 * 远程配置缓存类
 */
object RemoteConfigManager {

    /**
     * Not tied to any lifecycle, and nothing here cancels it. The network load and the
     * main-dispatcher appliers launched by saveHomeConfig all run in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Created eagerly when the object is first touched, from the shared RetrofitClient.retrofit
     * instance.
     */
    internal val apiService: MainApi = RetrofitClient.retrofit.create(MainApi::class.java)

    /**
     * Created lazily, but init reads it first, so the first access to this object also initializes
     * MMKV. isMmkvReady wraps the access in runCatching, so a failing initialization reports false
     * instead of throwing.
     */
    internal val mmkv: MMKV by lazy {
        MMKV.defaultMMKV()
    }

    /**
     * Returns the object itself. Java callers can then write RemoteConfigManager.getInstance().
     */
    @JvmStatic
    val instance: RemoteConfigManager get() = this

    /**
     * Banner height divided by width. init restores it from "home_card_radio" with a default of 1.
     * saveHomeConfig derives it from bannerAspectRatio in the form "w_h", so "16_9" gives 9 / 16 =
     * 0.5625.
     */
    var homeRatio = 1f
        private set

    /**
     * Posted only when popUp parses to a valid AppUpdateInfo and either the wait since the last
     * shown dialog has passed or the update is forced.
     */
    var homeCardRadioLiveData: MutableLiveData<AppUpdateInfo?> = MutableLiveData(null)
        private set

    /**
     * Posted only when data.currentTime is positive. It is true when the local clock and the
     * server clock differ by one day or more, and false otherwise.
     */
    val logInLiveData: MutableLiveData<Boolean> = MutableLiveData()

    var activityStatus by mutableIntStateOf(0)

    /**
     * saveHomeConfig does not assign this field. A non-null data.pendentConfig is handed to
     * PendentConfigUpdater on the main dispatcher.
     */
    var pendentConfig: PendentConfig = PendentConfig()

    /**
     * Read once in init from "sp_use_custom_privacy_policy", the key that saveHomeConfig writes
     * from data.ot. A newly received ot value therefore reaches this field only on the next
     * process start.
     */
    var isPendentVisible = true
        private set

    /**
     * Replaced only by a non-null value, so a later config that omits it keeps the old link.
     */
    var launchExpLink: String? = null
        private set

    // 活动横幅配置（用户页横幅）
    var activityProfileBannerConfigs by mutableStateOf<List<UserPageBannerConfig>?>(null)

    // 用户页banner自动滚动间隔
    var bannerAutoScrollInterval by mutableIntStateOf(5)

    var isThemeEnabled by mutableStateOf(false)

    // 首页 banner 卡片高度(dp)与其底部留白(dp)
    var tabCardHeight = 300
    var tabColumnCount = 0

    /**
     * Replaced whenever data.commentPrompt is non-null, including by an empty string.
     */
    var commentPrompt: String = "说说看法..."
        private set

    var completionShareGuide: CompletionShareGuide? = null
        private set

    /**
     * Assigned on every save without a null check, so a config that lacks it clears it to null.
     * rewardListUrl and giftListEntrySwitch behave the same way.
     */
    var brimeLinConfig: BrimeLinConfig? = null
        private set

    /**
     * The event names that the hook installed in init forwards to EventTracker. Only a non-empty
     * list replaces it, so an empty list from the server keeps the previous names.
     */
    var sessionEvents: List<String> = emptyList()
        private set

    var sessionInsert: Boolean = false
        private set

    /**
     * Blank entries are dropped and duplicates removed in first-seen order. For example, ["a", "
     * ", "a", "b"] becomes ["a", "b"]. A missing list resets it to empty.
     */
    var fissionCodeTextTemplates: List<String> = emptyList()
        private set

    /**
     * True only when videoCover converts to the int 2. Any other number sets it to false.
     */
    var isVideoCover: Boolean = false
        private set

    var homeCardExposureUnique: Boolean = false
        private set

    /**
     * Defaults to 7 and is overwritten by data.prefenceStep converted to an int.
     */
    var preferenceStep: Int = 7
        private set

    /**
     * Read in init from "sp_hdr_default", which saveHomeConfig writes from data.hd. A new hd value
     * therefore shows here only after the next start.
     */
    var isHdrDefault: Boolean = false
        private set

    // Set from the index data: the home banner carousel and the drama library's view mode.
    var introPlayed = false

    var viewMode = 0

    /**
     * Only non-negative values are accepted. A negative timing keeps the previous value.
     */
    var hotCommentDisplayTiming: Long = 0L
        private set

    var videoSizeType: String = "default"
        private set

    /**
     * The three default weights add up to 1.0. Each weight is replaced on its own from a
     * continueWatchConfig string that parses as a double. Strings that do not parse are ignored,
     * and the sum is not checked again.
     */
    var progressScore: Double = 0.4
        private set

    var interactScore: Double = 0.35
        private set

    var timelyScore: Double = 0.25
        private set

    /**
     * Only positive limits replace the default of 300.
     */
    var continueWatchLimit: Int = 300
        private set

    var continueWatchInsertButtonExp: Boolean = false
        private set

    var preferencesTag: PreferencesTag? = null
        private set

    /**
     * Replaced only when both vertPoster and h5Url are non-empty. Otherwise the previous DTO
     * stays.
     */
    var playListDtoConfig: PlayListDto? = null
        private set

    var rewardListUrl: String? = null
        private set

    var giftListEntrySwitch: Boolean? = null
        private set

    var popupGuideTiming: List<Int>? = null
        private set

    /**
     * Persisted under "dislike_popup_config" on save, but init does not restore it, so it is null
     * until the first save after a start.
     */
    var pressFeedbackList: List<FeedbackItem>? = null
        private set

    /**
     * Restored in init from "play_dislike_popup_config". A config without playPressFeedback
     * removes that key but leaves this in-memory list as it was.
     */
    var playPressFeedbackList: List<FeedbackItem>? = null
        private set

    /** The "not interested" reasons of the feed's long-press panel (PlayFeedbackSheet). */
    fun getPlayDislikeConfig(): List<FeedbackItem>? = playPressFeedbackList

    /**
     * The play card's progress action: its switch and the share of an episode after which it runs
     * (0 leaves the card's own default), from the remote key-value switches.
     */
    fun isPlayProgressActionEnabled(): Boolean = RemoteConfig.getBoolean("play_progress_action", false)

    /**
     * Reads the ratio as text. "0.8" gives 0.8, while a value that is not a number, such as "abc",
     * gives 0.0, which leaves the card at its own default.
     */
    fun getPlayProgressRatio(): Double = RemoteConfig.getString("play_progress_ratio", "0").toDoubleOrNull() ?: 0.0

    // 身份等级配置列表
    var levelExpInfoList: List<LevelExpInfo>? = null
        /**
         * Restored in init. When a config omits the list, the stored key is removed but this field
         * keeps its current value.
         */
        private set

    // 音量增益系数
    @Volatile
    var volumeGain = 1f
        private set

    @Volatile
    var homeBackRefresh = false
        private set

    // 观影角-是否展示CP观影角入口
    var isShowCpEntry by mutableStateOf(false)

    // 默认排序规则
    var libSelector: String = "最多收藏"
        /**
         * Set only in init from "sp_default_sort_rule". saveHomeConfig stores a new rule under
         * that key, so the change appears on the next start.
         */
        private set

    /**
     * The setter is internal. saveHomeConfig launches NewDramaBadgeUpdater only while the
     * "new_drama_count_switch" remote key is on.
     */
    var newDramaCount by mutableIntStateOf(0)
        internal set

    /**
     * Unlike its neighbours, a missing value resets this to false, because only an explicit true
     * sets it.
     */
    var lastThemeFilter: Boolean = false
        private set

    /**
     * A null list means there is no header, which is what homeHeaderHeight checks first.
     */
    var homeHeaderItems by mutableStateOf<List<Any>?>(null)

    var isHomeHeaderExtended by mutableStateOf(false)

    /**
     * Kept in sync by refreshDarkMode, which init registers with ThemeModeNotifier.
     */
    var isHomeDarkMode by mutableStateOf(SettingUtils.Setting.isHomeDarkMode())

    @Volatile
    var canUseImg = true
        private set

    @Volatile
    var transitionAnimation = false
        private set

    @Volatile
    var myTabGuideLogInExp = false
        private set

    @Volatile
    var guideLogInStyleExp = false
        private set

    @Volatile
    var screenWidgetSwitch = false
        private set

    @Volatile
    var iconSpacingExp = false
        /**
         * Set to true only when data.iconSpacing converts to 2.
         */
        private set

    @Volatile
    var immersiveCategoryTabExp = false
        private set

    @Volatile
    var isPreloadFirstEpisode = false
        private set

    @Volatile
    var preloadFirstPlayer = false
        private set

    var showIdentifyLevel: Boolean = false
        private set

    fun isShowIdentifyLevel(): Boolean = showIdentifyLevel

    // 身份等级升级提示档位：0 为不提示，否则为 2、3、4
    var identifyLevelUpState: MutableIntState = mutableIntStateOf(0)
        /**
         * Only intValue is ever changed, never the state object, so Compose readers keep observing
         * the same instance.
         */
        private set

    /**
     * The last IndexData passed to saveHomeConfig. getIndexDataMap reads it.
     */
    private var indexData: IndexData? = null

    @Volatile
    var homePageSmallCardDmCardNum = false
        private set

    @Volatile
    var rankTagOptimize = false
        private set

    var showSeriesDrama: Boolean = false
        private set

    @Volatile
    var rankHeatLabelDownward = false
        private set

    // 首页新人引导气泡开关和参数配置
    @Volatile
    var isNewUserRecommendPageBubbleGuideEnabled = false
        private set

    @Volatile
    var newUserBubbleGuideDelay = 0L
        /**
         * Stored in milliseconds. saveHomeConfig multiplies the seconds it receives by 1000.
         */
        private set

    @Volatile
    var newUserBubbleGuideTimes = 0
        private set

    @Volatile
    var newUserBubbleGuideRatio = 0f
        private set

    @Volatile
    var playPageAutoDimInt = 1
        private set

    var isTelraNixActivityEnabled: Boolean = false
        private set

    /**
     * Set only in init from "sp_activity_splash_config". saveHomeConfig persists a new config
     * under that key but does not assign this field.
     */
    var activitySplashConfig: SplashConfig? = null
        private set

    val isHomeStyleEnabled: Boolean
        get() = HomeStyle.isStyleEnabled()

    /**
     * Null when there is no banner list or when no entry has the activityType "campus_new_user".
     */
    val campusNewUserBannerConfig: UserPageBannerConfig?
        get() = activityProfileBannerConfigs?.firstOrNull { it.activityType == "campus_new_user" }

    // 首页头部高度：有头部数据时为 64，非深色模式下展开为 80，否则为 16
    val homeHeaderHeight: Int
        get() {
            // Reads two Compose states, so a composable that uses this height recomposes when the
            // header items or the extended flag change.
            if (homeHeaderItems != null) {
                if (!isHomeDarkMode && isHomeHeaderExtended) {
                    return 80
                }
                return 64
            }
            return 16
        }

    /**
     * Adds 5 in dark mode or under a dark header. For example, 64 + 5 = 69. It reads the dark-mode
     * setting straight from SettingUtils, not from the isHomeDarkMode state.
     */
    val homeContentTopOffset: Int
        get() = homeHeaderHeight + if (!SettingUtils.Setting.isHomeDarkMode() && !HomeStyle.isDarkHeader()) 0 else 5

    /** Whether the config store can be read (the action icons take their configured size then). */
    fun isMmkvReady(): Boolean = runCatching { mmkv }.isSuccess

    /** The icon-spacing experiment (iconSpacing 2): action labels sit close under their icons. */
    fun isIconSpacingEnabled(): Boolean = iconSpacingExp

    /**
     * The play controller's layout switches, from the remote key-value switches (off by default):
     * the improved seek bar scheme (more room under the right-side actions, a larger collect
     * guide), side padding on the right-side actions, and a dark comment panel.
     */
    fun isImprovedSeekBarScheme(): Boolean = RemoteConfig.getBoolean("improved_seek_bar_scheme", false)

    /**
     * Each call reads the remote key again, so no value is cached here.
     */
    fun isSeekBarPaddingEnabled(): Boolean = RemoteConfig.getBoolean("seek_bar_padding", false)

    fun isDarkCommentPanel(): Boolean = RemoteConfig.getBoolean("dark_comment_panel", false)

    /** The play card's activity entry: its remote switch, off by default, and a page for it to open. */
    private val activityEntryState = mutableStateOf(false)

    /**
     * Every call reads the remote flag again and writes it into the one shared state before
     * returning it. Holders of an earlier result see a new value only after someone calls this
     * again.
     */
    fun entryEnabledState(): State<Boolean> = activityEntryState.apply { value = RemoteConfig.getBoolean("activity_entry", false) }

    /**
     * Available only when the configured URL is non-empty.
     */
    fun isEntryAvailable(): Boolean = !RemoteConfig.getString("activity_entry_url", "").isNullOrEmpty()

    /** The stored "ot" switch of the index data; true until the server turns it off. */
    fun isUseCustomPrivacyPolicy(): Boolean = mmkv.decodeBool("sp_use_custom_privacy_policy", true)

    /**
     * Builds the map by serializing indexData to JSON and parsing it back. It returns an empty map
     * before any config has been applied or when the parse gives null.
     */
    fun getIndexDataMap(): Map<String, Any?> {
        val data = indexData
        if (data != null) {
            val map = GsonUtils.fromJson<Map<String, Any?>?>(GsonUtils.toJson(data), MapTypeToken().type)
            if (map != null) {
                return map
            }
        }
        return emptyMap()
    }

    // 拉取配置，存在调试缓存时优先使用调试缓存
    fun fetchRemoteConfig(config: String? = null, onFinished: () -> Unit = {}) {
        // A stored debug JSON takes priority over the network.
        val jsonText = mmkv.decodeString("remote_config_debug_cache", null)

        if (!jsonText.isNullOrBlank()) {
            // When the debug JSON parses, it is applied with notifyLevelUp false and the method
            // returns. finally runs onFinished on that path and also when parsing throws. After a
            // throw, control falls through to the network load.
            try {
                val cachedData = GsonUtils.fromJson<IndexData>(jsonText, IndexDataTypeToken().type)
                saveHomeConfig(cachedData!!, false)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                onFinished()
            }
        }

        // The config string and the callback are passed to LoadIndexCoroutine on the Default
        // dispatcher.
        scope.launch(block = LoadIndexCoroutine(config, onFinished))
    }

    /**
     * The key is removed before fetching, so the fetch skips the debug branch and goes to the
     * network.
     */
    fun clearDebugConfig() {
        mmkv.removeValueForKey("remote_config_debug_cache")
        fetchRemoteConfig()
    }

    /**
     * The map goes through JSON into IndexData. If the JSON does not parse, nothing is stored or
     * applied. Exceptions are printed and not rethrown.
     */
    fun applyDebugConfig(map: Map<String, Any?>) {
        try {
            val json = GsonUtils.toJson(map)
            val data = GsonUtils.fromJson<IndexData>(json, IndexDataCacheTypeToken().type)
            mmkv.encode("remote_config_debug_cache", json)
            // The debug path passes true, so the level-up flag is honoured. All other callers
            // shown pass false, which resets identifyLevelUpState to 0.
            saveHomeConfig(data!!, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no cached JSON is stored or when it parses to null. Otherwise the cache is
     * applied without level-up notification.
     */
    internal fun loadCachedConfig() {
        val json = mmkv.decodeString("remote_config_cache", null) ?: return
        val data = GsonUtils.fromJson<IndexData?>(json, IndexDataAltTypeToken().type)
        if (data != null) {
            saveHomeConfig(data, false)
        }
    }

    fun refreshDarkMode() {
        isHomeDarkMode = SettingUtils.Setting.isHomeDarkMode()
    }

    /**
     * Only loads the image into Coil's disk cache, with the memory cache disabled. It returns
     * early for a null or empty URL or when there is no app context.
     */
    fun preloadImage(imageUrl: String?) {
        val url = imageUrl?.takeIf { it.isNotEmpty() } ?: return
        val context = Utils.getApp() ?: return
        val request = ImageRequest.Builder(context)
            .data(url)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
        Coil.imageLoader(context).enqueue(request)
    }

    /**
     * Runs on the caller's thread. Plain fields change right away, while the values handed to the
     * *Updater and Applier blocks change later on the main thread.
     */
    internal fun saveHomeConfig(data: IndexData, notifyLevelUp: Boolean) {
        // Stored first, so getIndexDataMap already returns the new data while the rest of the
        // method is still running.
        indexData = data
        rewardListUrl = data.rewardListUrl
        giftListEntrySwitch = data.giftListEntrySwitch
        brimeLinConfig = data.brimeLinConfig
        fissionCodeTextTemplates = data.fissionCodeTextTemplates
            ?.filter { !it.isBlank() }
            ?.distinct()
            ?: emptyList()

        val defaultHomepage = data.defaultHomepage
        // On a first start, when no tab index has been saved yet, defaultHomepage picks the tab.
        // On later starts, or when defaultHomepage is null, secondStartDefaultHomePag is used if
        // present.
        if (!SettingUtils.contains("last_main_tab_index") && defaultHomepage != null) {
            CommonParams.defaultTab.postValue(defaultHomepage)
        } else {
            data.secondStartDefaultHomePag?.let { CommonParams.defaultTab.postValue(it) }
        }

        data.expIdList?.forEach { RemoteConfig.setExpId(it.toString()) }

        val popUp = data.popUp
        if (popUp != null) {
            try {
                val info = GsonUtils.fromJson<AppUpdateInfo?>(GsonUtils.toJson(popUp), AppUpdateInfoTypeToken().type)
                if (info != null && info.isValid) {
                    // With the default "version_upgrade" of 5, the wait is 5 × 24 × 60 × 60 × 1000
                    // = 432,000,000 ms. A forced update skips the wait.
                    val elapsed = System.currentTimeMillis() - SettingUtils.getLong("update_dialog_show_time", 0L)
                    if (elapsed > RemoteConfig.getLong("version_upgrade", 5L) * 24 * 60 * 60 * 1000 || info.force) {
                        homeCardRadioLiveData.postValue(info)
                    }
                    // The valid info is saved even when the dialog is not posted. An invalid,
                    // missing or unparsable popUp clears the key to an empty string.
                    SettingUtils.put("update_dialog_config", GsonUtils.toJson(info))
                } else {
                    SettingUtils.put("update_dialog_config", "")
                }
            } catch (e: Exception) {
                SettingUtils.put("update_dialog_config", "")
            }
        } else {
            SettingUtils.put("update_dialog_config", "")
        }

        data.clarityConfig?.let { ClarityHelper.saveConfig(it) }
        ClarityHelper.setDataSaver(data.weakNetworkOptimize == true)

        // 本地与服务端时间差
        if (data.currentTime > 0L) {
            // Positive means the local clock is ahead. A gap of 45,000 ms is stored as it is,
            // while a gap of 20,000 ms is within 30 s and stored as 0.
            val timeDifference = System.currentTimeMillis() - data.currentTime
            if (abs(timeDifference) > 30000L) {
                SettingUtils.put("local_server_time_difference", timeDifference)
            } else {
                SettingUtils.put("local_server_time_difference", 0)
            }
            logInLiveData.postValue(abs(timeDifference) >= 86400000L)
        }

        data.danmakuStep?.let {
            // Zero or negative steps are ignored, which keeps the stored step.
            val step = it.toInt()
            if (step > 0) {
                SettingUtils.put("danmaku_step", step)
            }
        }

        data.danmakuSendRateLimit?.let {
            val limit = it.toLong()
            // Limits below 500 are raised to 500. For example, 200 is stored as 500, while 800
            // stays 800.
            SettingUtils.put("danmaku_send_gap", if (limit < 500L) 500L else limit)
        }

        // 宽高比格式为 "宽_高"
        data.bannerAspectRatio?.let { ratio ->
            val parts = ratio.split("_").map { it.trim() }.filter { it.isNotEmpty() }
            // Any count of parts other than 2 is ignored. A part that is not a number throws
            // before the assignment, and the catch then keeps the old ratio.
            if (parts.size == 2) {
                try {
                    homeRatio = parts[1].toInt() / parts[0].toFloat()
                    mmkv.encode("home_card_radio", homeRatio)
                } catch (_: Throwable) {
                }
            }
        }

        if (RemoteConfig.getBoolean("new_drama_count_switch", false)) {
            scope.launch(Dispatchers.Main, block = NewDramaBadgeUpdater(data))
        }
        data.pendentConfig?.let {
            scope.launch(Dispatchers.Main, block = PendentConfigUpdater(it))
        }
        data.activityProfileBannerConfigs?.let {
            scope.launch(Dispatchers.Main, block = UserBannerConfigUpdater(it))
        }
        // Set directly on the caller's thread, unlike the banner list, which is applied through
        // UserBannerConfigUpdater.
        data.bannerAutoScrollInterval?.let { bannerAutoScrollInterval = it.toInt() }
        // Launched on every save, whatever the data contains.
        scope.launch(Dispatchers.Main, block = IndexDataApplier(data))

        // isUseCustomPrivacyPolicy reads this key and defaults to true when it is absent.
        data.ot?.let { mmkv.encode("sp_use_custom_privacy_policy", it) }
        data.launchExpLink?.let { launchExpLink = it }
        data.commentPrompt?.let { commentPrompt = it }
        data.prefenceStep?.let { preferenceStep = it.toInt() }
        data.hd?.let { mmkv.encode("sp_hdr_default", it) }
        data.dmkSwitch?.let { DanmakuPrefs.setDanmakuEnabled(it) }
        // A missing topic group falls back to display mode 1.
        DanmakuPrefs.setDisplayMode(data.danmakuTopicGroup ?: 1)
        data.hotCommentDisplayTiming?.let {
            val timing = it.toLong()
            if (timing >= 0L) {
                hotCommentDisplayTiming = timing
            }
        }
        // Called even when playbackSpeed is null.
        PlaySpeedManager.applyRemoteDefaultSpeed(data.playbackSpeed)
        data.popupGuideTiming?.let { popupGuideTiming = it }
        data.videoSizeType?.let { videoSizeType = it }

        data.continueWatchConfig?.let { config ->
            config.progressScore?.toDoubleOrNull()?.let { progressScore = it }
            config.interactScore?.toDoubleOrNull()?.let { interactScore = it }
            config.timelyScore?.toDoubleOrNull()?.let { timelyScore = it }
            config.limit?.let {
                val limit = it.toInt()
                if (limit > 0) {
                    continueWatchLimit = limit
                }
            }
        }

        // Empty strings are skipped, which keeps the key and av that SessionManager already holds.
        data.cs?.takeIf { it.isNotEmpty() }?.let { SessionManager.saveRsaKey(it) }
        data.av?.takeIf { it.isNotEmpty() }?.let { SessionManager.saveAv(it) }
        data.preferencesTag?.let { preferencesTag = it }
        data.sessionEvents?.takeIf { it.isNotEmpty() }?.let { sessionEvents = it }
        data.sessionInsert?.let { sessionInsert = it }
        data.telraNixActivityEnabled?.let { isTelraNixActivityEnabled = it }

        // The config is persisted and its image preloaded. A config without one removes the stored
        // entry, so init restores nothing on the next start.
        val splashConfig = data.activitySplashConfig
        if (splashConfig != null) {
            SettingUtils.put("sp_activity_splash_config", Gson().toJson(splashConfig))
            preloadImage(splashConfig.imageUrl)
        } else {
            SettingUtils.remove("sp_activity_splash_config")
        }

        data.pressFeedback?.let {
            pressFeedbackList = it
            SettingUtils.put("dislike_popup_config", Gson().toJson(it))
        }

        data.videoCover?.let { isVideoCover = it.toInt() == 2 }

        data.playListDto?.let { dto ->
            if (!dto.vertPoster.isNullOrEmpty() && !dto.h5Url.isNullOrEmpty()) {
                playListDtoConfig = dto
            }
        }

        data.homeExposureDedup?.let { homeCardExposureUnique = it }
        data.volumeGain?.let { volumeGain = it.toFloat() }
        data.canUseImg?.let { canUseImg = it }
        data.homeBackRefresh?.let { homeBackRefresh = it }
        data.transitionAnimation?.let { transitionAnimation = it }
        data.isShowCpEntry?.let { isShowCpEntry = it }

        // A missing or empty rule is stored as "最多收藏". libSelector picks up the stored rule on the
        // next start.
        val defaultSortRule = data.defaultSortRule?.takeIf { it.isNotEmpty() }
        mmkv.encode("sp_default_sort_rule", defaultSortRule ?: "最多收藏")

        data.completionShareGuide?.let { completionShareGuide = it }

        // Here and in the blocks below, an absent value removes its key, so a value from an
        // earlier config does not linger in SettingUtils.
        val brightEnhance = data.brightEnhance
        if (brightEnhance != null) {
            SettingUtils.put("bright_enhance", brightEnhance.toInt())
        } else {
            SettingUtils.remove("bright_enhance")
        }

        val playPressFeedback = data.playPressFeedback
        if (playPressFeedback != null) {
            playPressFeedbackList = playPressFeedback
            SettingUtils.put("play_dislike_popup_config", Gson().toJson(playPressFeedback))
        } else {
            SettingUtils.remove("play_dislike_popup_config")
        }

        val identifyLevelExpList = data.identifyLevelExpList
        if (identifyLevelExpList != null) {
            levelExpInfoList = identifyLevelExpList
            SettingUtils.put("identify_level_exp_list_config_key", Gson().toJson(identifyLevelExpList))
        } else {
            SettingUtils.remove("identify_level_exp_list_config_key")
        }

        val systemBrightnessExp = data.systemBrightnessExp
        if (systemBrightnessExp != null) {
            SettingUtils.put("system_brightness_exp", systemBrightnessExp)
        } else {
            SettingUtils.remove("system_brightness_exp")
        }

        val gyroscopeConfig = data.gyroscopeConfig
        if (!gyroscopeConfig.isNullOrEmpty()) {
            SettingUtils.put("env_collect_x_y", gyroscopeConfig)
        } else {
            SettingUtils.remove("env_collect_x_y")
        }

        val continueWatchInsertExpInfo = data.continueWatchInsertExpInfo
        if (!continueWatchInsertExpInfo.isNullOrEmpty()) {
            SettingUtils.put("trending_insert_x_y", continueWatchInsertExpInfo)
        } else {
            SettingUtils.remove("trending_insert_x_y")
        }

        data.continueWatchInsertButtonExp?.let { continueWatchInsertButtonExp = it }

        // A missing value stores true rather than removing the key.
        val splashAnimation = data.splashAnimation
        if (splashAnimation != null) {
            SettingUtils.put("splash_animation", splashAnimation)
        } else {
            SettingUtils.put("splash_animation", true)
        }

        data.myTabGuideLogInExp?.let { myTabGuideLogInExp = it }
        data.guideLogInStyleExp?.let { guideLogInStyleExp = it }
        data.screenWidgetSwitch?.let { screenWidgetSwitch = it }
        data.iconSpacing?.let { iconSpacingExp = it.toInt() == 2 }

        // When the value is absent, the stored key is removed but the field keeps its previous
        // value.
        val immersiveTabExp = data.immersiveCategoryTabExp
        if (immersiveTabExp != null) {
            immersiveCategoryTabExp = immersiveTabExp
            SettingUtils.put("immersive_tab_enabled", immersiveTabExp)
        } else {
            SettingUtils.remove("immersive_tab_enabled")
        }

        val uinSwitch = data.uinSwitch
        if (uinSwitch != null) {
            SettingUtils.put("shortcut_uninstall_switch", uinSwitch)
        } else {
            SettingUtils.remove("shortcut_uninstall_switch")
        }

        data.preloadFirstEpisode?.let { isPreloadFirstEpisode = it }
        data.preloadFirstPlayer?.let { preloadFirstPlayer = it }
        data.isShowIdentifyLevel?.let { showIdentifyLevel = it }

        // Only "2", "3" or "4" set a level-up tier. Any other non-empty value leaves identifyLevelUpState
        // unchanged. An empty or missing value, or notifyLevelUp being false, clears it to 0.
        if (notifyLevelUp) {
            val levelUp = data.identifyLevelUp
            if (!levelUp.isNullOrEmpty()) {
                when (levelUp) {
                    "2" -> identifyLevelUpState.intValue = 2
                    "3" -> identifyLevelUpState.intValue = 3
                    "4" -> identifyLevelUpState.intValue = 4
                }
            } else {
                identifyLevelUpState.intValue = 0
            }
        } else {
            identifyLevelUpState.intValue = 0
        }

        // Called before the fields below are updated, so the observer sees the old
        // showSeriesDrama, playPageAutoDimInt, rankHeatLabelDownward and bubble-guide values.
        HomeConfigObserver.onIndexDataApplied()

        data.isShowSeriesDrama?.let { showSeriesDrama = it }
        data.playPageAutoDimInt?.let { playPageAutoDimInt = it.toInt() }

        val immersionColdStartCache = data.immersionColdStartFirstVideoCache
        if (immersionColdStartCache != null) {
            SettingUtils.put("immersion_coldstart_firstvideo_cache", immersionColdStartCache)
        } else {
            SettingUtils.remove("immersion_coldstart_firstvideo_cache")
        }

        val libraryFilterBarHide = data.libraryFilterBarHide
        if (libraryFilterBarHide != null) {
            SettingUtils.put("library_filterbar_hide", libraryFilterBarHide)
        } else {
            SettingUtils.remove("library_filterbar_hide")
        }

        data.rankHeatLabelDownward?.let { rankHeatLabelDownward = it }
        // Only an explicit true sets it. Null or false sets it to false.
        lastThemeFilter = data.lastThemeFilter == true
        data.newUserRecommendPageBubbleGuide?.let { isNewUserRecommendPageBubbleGuideEnabled = it }
        data.homePageSmallCardDmCardNum?.let { homePageSmallCardDmCardNum = it }
        data.rankTagOptimize?.let { rankTagOptimize = it }

        // 参数格式以 "_" 分隔：延时秒数、次数、百分比
        data.newUserRecommendPageBubbleGuideParam?.let { param ->
            val parts = param.split("_")
            if (parts.size >= 3) {
                // Expects at least three "_"-separated parts, and only the first three are read.
                // With "3_2_50" the delay becomes 3000 ms, the
                // times become 2 and the ratio becomes 0.5. With fewer than three parts, the
                // previous values are kept. A part that is not a number throws out of
                // saveHomeConfig and skips the steps after it.
                newUserBubbleGuideDelay = parts[0].toInt() * 1000L
                newUserBubbleGuideTimes = parts[1].toInt()
                newUserBubbleGuideRatio = parts[2].toInt() / 100.0f
            }
        }
    }

    // 初始化，读取本地缓存的配置
    init {
        // init runs on the first access to the object and restores the values persisted by earlier
        // saves before any new config arrives.
        homeRatio = mmkv.decodeFloat("home_card_radio", 1.0f)
        // Reads the same key that saveHomeConfig writes from data.ot.
        isPendentVisible = mmkv.decodeBool("sp_use_custom_privacy_policy", true)
        isHdrDefault = mmkv.decodeBool("sp_hdr_default", false)
        mmkv.decodeString("sp_default_sort_rule", null)
            ?.takeIf { it.isNotEmpty() }
            ?.let { libSelector = it }
        refreshDarkMode()
        ThemeModeNotifier.addListener { refreshDarkMode() }
        // Checks sessionEvents each time an event fires, so a later config changes which events
        // are forwarded without installing the hook again. An empty list forwards nothing.
        OneTrackAnalytics.onTrackEvent = { event, params ->
            if (event in sessionEvents) EventTracker.track(event, params)
        }

        // JSON that does not parse is ignored, which leaves the list null until a config supplies
        // one.
        val levelExpJson = SettingUtils.getString("identify_level_exp_list_config_key", "")
        if (levelExpJson.isNotEmpty()) {
            try {
                levelExpInfoList = GsonUtils.fromJson(levelExpJson, object : TypeToken<List<LevelExpInfo>>() {}.type)
            } catch (_: Exception) {
            }
        }

        val playDislikeJson = SettingUtils.getString("play_dislike_popup_config", "")
        if (playDislikeJson.isNotEmpty()) {
            try {
                playPressFeedbackList = GsonUtils.fromJson(playDislikeJson, object : TypeToken<List<FeedbackItem>>() {}.type)
            } catch (_: Exception) {
            }
        }

        // An empty stored string is treated as no config, and a parse failure leaves the field
        // null.
        val splashJson = SettingUtils.getString("sp_activity_splash_config", "").takeIf { it.isNotEmpty() }
        if (splashJson != null) {
            try {
                activitySplashConfig = GsonUtils.fromJson(splashJson, object : TypeToken<SplashConfig>() {}.type)
            } catch (_: Exception) {
            }
        }
    }
}
