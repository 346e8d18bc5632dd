/*
 * Preloads the data for the single screen the user last had open, so that screen can take an
 * already-running request instead of starting its own. initPreload reads the saved tab index and
 * starts hot, shared flows in a background IO scope, then stores them in volatile fields. Each
 * get*Flow method takes its field once and clears it. It then wraps the field so that the first
 * replayed value is used, or the caller's fallback flow is emitted if that value is null or empty.
 * Without an earlier initPreload, or on a second call, the getters return the fallback directly.
 */
package app.preload

import android.os.SystemClock
import android.util.Log
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.SettingUtils
import app.config.RemoteConfigManager
import homepage.HomePageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import app.repository.RecommendRepository
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import shortvideo.data.ShortVideoRepository

/**
 * 网络预加载管理器
 *
 * 根据用户上次所在的 Tab 预加载对应页面的数据：
 * - 首页 V2 (main_v2)
 * - 商机好口碑 (recommend)
 * - 短视频筛选 (filter)：筛选标题与筛选数据
 */
object NetworkPreloader {

    private const val TAG = "NetworkPreloader"

    /**
     * 独立的 IO scope（SupervisorJob），预加载的 Flow 在其中共享。
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 使用 lazy 延迟创建 Repository */
    private val mainRepoLazy = lazy { HomePageRepository() }
    private val recommendRepoLazy = lazy { RecommendRepository() }
    private val filterRepoLazy = lazy { ShortVideoRepository() }

    /** 预加载开始的时间戳（elapsedRealtime），用于计算消费时距预加载开始的耗时 */
    @Volatile
    private var lastPreloadTime: Long = 0L

    /** 预加载 Flow 缓存，被取用一次后置空 */
    @Volatile
    private var mainV2Flow: Flow<Pair<*, *>?>? = null
    @Volatile
    private var recommendFlow: Flow<List<ShortVideoVO>>? = null
    @Volatile
    private var filterTitleFlow: Flow<List<*>>? = null
    @Volatile
    private var filterDataFlow: Flow<List<*>>? = null

    /**
     * 触发预加载，只预加载用户上次所在 Tab 对应的数据
     * @param isVip 传给首页接口的参数
     */
    fun initPreload(isVip: Boolean = false) {
        // When offline, nothing is stored and lastPreloadTime keeps any earlier value. The getters
        // then fall back and log the age from that earlier preload, or -1.
        if (!NetworkUtils.isConnected()) {
            Log.d(TAG, "initPreload skipped: no network")
            return
        }

        // 记录预加载时间戳，供消费方计算耗时
        lastPreloadTime = SystemClock.elapsedRealtime()

        // The tab index defaults to 0, so with no saved value the home data is preloaded. An index
        // other than 0, 1 or 2 matches no branch: all flows stay null while the timestamp is still
        // set.
        val lastTab = SettingUtils.getInt("last_main_tab_index", 0)
        Log.d(TAG, "initPreload start, tab=$lastTab, timestamp=${lastPreloadTime}ms")

        when (lastTab) {
            // SharingStarted.Eagerly with replay 1 starts the request at once, even with no
            // collector, and keeps its single result for a later first() in the getter.
            0 -> {
                // 首页：预加载 MainV2，失败时发出 null
                mainV2Flow = getMainRepository().homeFlow(1, 20, 1, 1, isVip)
                    .catch { e ->
                        Log.w(TAG, "preload MainV2 failed", e)
                        // Null is the failure marker that getMainV2Flow checks to switch to its
                        // fallback. catch only handles errors thrown upstream of it.
                        emit(null)
                    }
                    .shareIn(scope, SharingStarted.Eagerly, 1)
            }
            1 -> {
                // 商机好口碑：预加载推荐列表，失败时发出空列表
                recommendFlow = getRecommendRepository().videoListFlow(1, 10, 2, 1)
                    .catch() {
                        Log.w(TAG, "preload Recommend failed", it)
                        // An empty list serves as the failure marker, so a successful but empty
                        // response is also treated as failure and triggers the fallback.
                        emit(emptyList())
                    }
                    .shareIn(scope, SharingStarted.Eagerly, 1)
            }
            // Two independent shared flows start together here, and each one is consumed by its
            // own getter.
            2 -> {
                // 短视频筛选：预加载筛选标题和筛选数据
                filterTitleFlow = getFilterRepository().fetchTags()
                    .catch(FilterTitleErrorHandler())
                    .shareIn(scope, SharingStarted.Eagerly, 1)

                // Requests page 1 of 30 items with every filter set to "全部" and the order taken
                // from RemoteConfigManager.libSelector.
                filterDataFlow = getFilterRepository().searchShortVideos(
                    audience = "全部",
                    tag = "全部",
                    order = RemoteConfigManager.libSelector,
                    shortPlayTypes = "全部",
                    episodeCount = "全部",
                    page = 1,
                    pageSize = 30
                ).catch(FilterDataErrorHandler()).shareIn(scope, SharingStarted.Eagerly, 1)
            }
        }
    }

    /**
     * 获取首页主 Tab 的预加载 Flow（首页 V2）
     */
    fun getMainV2Flow(fallback: () -> Flow<Any?>): Flow<Any?> {
        // Milliseconds since the preload started, used only in logs. For example, a preload at
        // 10000 and a call at 10350 give 350; if no preload was ever started, the value is -1.
        val age = if (lastPreloadTime > 0) SystemClock.elapsedRealtime() - lastPreloadTime else -1L
        // Reading the field and then clearing it hands the preload out once, so later calls get
        // the fallback.
        val cached = mainV2Flow
        mainV2Flow = null

        return when {
            cached != null -> {
                Log.d(TAG, "getMainV2Flow: consuming preload, delta=${age}ms")
                // The wrapper is cold: nothing waits until it is collected. first() then suspends
                // until the shared flow has its value, or returns the replayed one at once.
                kotlinx.coroutines.flow.flow {
                    val result = cached.first()
                    if (result != null) {
                        Log.d(TAG, "getMainV2Flow: preload hit")
                        emit(result)
                    } else {
                        Log.d(TAG, "getMainV2Flow: preload failed, fallback")
                        // The fallback is invoked only during collection, and only after the
                        // preload has produced null.
                        emitAll(fallback())
                    }
                }
            }
            else -> {
                Log.d(TAG, "getMainV2Flow: no preload, delta=${age}ms")
                // With no stored preload, the caller's fallback is returned unwrapped.
                fallback()
            }
        }
    }

    /**
     * 获取「商机好口碑」页面的预加载 Flow
     */
    fun getRecommendFlow(fallback: () -> Flow<List<ShortVideoVO>>): Flow<List<ShortVideoVO>> {
        // This follows the same take-once pattern as getMainV2Flow, but failure is detected by an
        // empty list rather than by null.
        val age = if (lastPreloadTime > 0) SystemClock.elapsedRealtime() - lastPreloadTime else -1L
        val cached = recommendFlow
        recommendFlow = null

        return when {
            cached != null -> {
                Log.d(TAG, "getRecommendFlow: consuming preload, delta=${age}ms")
                kotlinx.coroutines.flow.flow {
                    val result = cached.first()
                    // Any non-empty list counts as a hit. A failed preload and an empty first page
                    // both lead to the fallback.
                    if (result.isNotEmpty()) {
                        Log.d(TAG, "getRecommendFlow: preload hit")
                        emit(result)
                    } else {
                        Log.d(TAG, "getRecommendFlow: preload empty/failed, fallback")
                        emitAll(fallback())
                    }
                }
            }
            else -> {
                Log.d(TAG, "getRecommendFlow: no preload, delta=${age}ms")
                fallback()
            }
        }
    }

    /**
     * 获取短视频筛选标题的预加载 Flow
     */
    fun getFilterTitleFlow(fallback: () -> Flow<Any?>): Flow<Any?> {
        // The filter-title preload is consumed once in the same way, with an empty list treated as
        // a miss.
        val age = if (lastPreloadTime > 0) SystemClock.elapsedRealtime() - lastPreloadTime else -1L
        val cached = filterTitleFlow
        filterTitleFlow = null

        return when {
            cached != null -> {
                Log.d(TAG, "getFilterTitleFlow: consuming preload, delta=${age}ms")
                kotlinx.coroutines.flow.flow {
                    val result = cached.first()
                    if (result.isNotEmpty()) {
                        Log.d(TAG, "getFilterTitleFlow: preload hit")
                        emit(result)
                    } else {
                        Log.d(TAG, "getFilterTitleFlow: preload empty/failed, fallback")
                        emitAll(fallback())
                    }
                }
            }
            else -> {
                Log.d(TAG, "getFilterTitleFlow: no preload, delta=${age}ms")
                fallback()
            }
        }
    }

    /**
     * 获取短视频筛选数据的预加载 Flow
     */
    fun getFilterDataFlow(fallback: () -> Flow<Any?>): Flow<Any?> {
        // The filter-data preload is consumed once, in the same way as the titles: an empty first
        // page makes the collector receive the fallback's values instead.
        val age = if (lastPreloadTime > 0) SystemClock.elapsedRealtime() - lastPreloadTime else -1L
        val cached = filterDataFlow
        filterDataFlow = null

        return when {
            cached != null -> {
                Log.d(TAG, "getFilterDataFlow: consuming preload, delta=${age}ms")
                kotlinx.coroutines.flow.flow {
                    val result = cached.first()
                    if (result.isNotEmpty()) {
                        Log.d(TAG, "getFilterDataFlow: preload hit")
                        emit(result)
                    } else {
                        Log.d(TAG, "getFilterDataFlow: preload empty/failed, fallback")
                        emitAll(fallback())
                    }
                }
            }
            else -> {
                Log.d(TAG, "getFilterDataFlow: no preload, delta=${age}ms")
                fallback()
            }
        }
    }

    /**
     * 获取首页 Repository 实例
     */
    fun getMainRepository(): HomePageRepository = mainRepoLazy.value

    /**
     * 获取 RecommendRepository 实例
     */
    fun getRecommendRepository(): RecommendRepository = recommendRepoLazy.value

    /**
     * 获取短视频筛选 Repository 实例
     */
    fun getFilterRepository(): ShortVideoRepository = filterRepoLazy.value
}
