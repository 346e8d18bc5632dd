/*
 * Keeps the recommended short-video feed of one category: pages come from the repository, lose
 * disliked, repeated and unplayable videos, and reach the UI either as a list through
 * videoListLiveData or as a splice through sessionInsertEvent. requestVideoList loads pages
 * through FirstPageVideoCollector, fetchAndInsertAfter splices a page after an index through
 * PagedVideoCollector, and refresh trims videoList to its unwatched tail. All three share the
 * stateLoading guard, so one runs at a time, and every collector or failure handler clears it. In
 * category 0 the first load may show a cached cold-start video, and pages may gain a preference
 * card and a history card.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.NewUserUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.FeedbackData
import com.torrerex.storyline.base_data.video.entity.FeedbackItem
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager

import app.repository.RecommendRepository
import app.config.RemoteConfigManager
import app.preload.NetworkPreloader
import coldstart.ShortVideoSync
import search.SearchApi

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * 推荐视频页的状态与数据管理 ViewModel。
 *
 * 管理推荐视频流：首页加载、分页加载、下拉刷新、
 * 会话中插入、冷启动记录插入、不感兴趣、批量反馈等。
 * 内部维护 [videoList] 作为当前可浏览视频列表，
 * [seenOneIds]/[dislikedOneIds] 用于去重与展示过滤。
 *
 * @property repository 推荐视频数据仓库
 */
class RecommendViewModel(
    private val repository: RecommendRepository = RecommendRepository()
) : ViewModel() {

    /**
     * Built from the shared Retrofit instance and used only by batchFeedback; feed pages come from
     * the repository instead.
     */
    private val api: SearchApi = RetrofitClient.retrofit.create(SearchApi::class.java)
    /** 当前请求计数，用于区分首次请求与分页加载 */
    internal var requestCount = 0
    /** 当前加载分类 */
    internal var category = 0
    /** 用户已浏览到的最后一个视频索引 */
    var lastViewIndex = 0
    /** 加载状态，Compose 可观察 */
    private val loadingState = mutableStateOf(false)
    /** 实际用于 UI 展示的视频列表 */
    internal val videoList = ArrayList<ShortVideoVO>()
    /** 已展示过的视频 oneId 集合，用于去重 */
    internal val seenOneIds = HashSet<String>()
    /** 用户已标记「不感兴趣」的视频 oneId 集合 */
    private val dislikedOneIds = HashSet<String>()

    /** 会话中插入事件的数据载体 */
    data class SessionInsertResult(
        val insertIndex: Int,
        val videos: List<ShortVideoVO>,
        val removedOneIds: Set<String>
    )

    /**
     * Each post holds only the items of that one load, not the accumulated videoList: a first or
     * sequential page, the cached cold-start video, or the refreshed tail.
     */
    internal val mutableVideoList = MutableLiveData<List<ShortVideoVO>>()
    val videoListLiveData: LiveData<List<ShortVideoVO>> = mutableVideoList

    /**
     * Nullable so that clearSessionInsert can reset it after the UI has handled an insertion.
     */
    internal val mutableSessionInsertEvent = MutableLiveData<SessionInsertResult?>()
    val sessionInsertEvent: LiveData<SessionInsertResult?> = mutableSessionInsertEvent

    /** 上次插入「偏好设置」引导卡片的时间（带缓存以避免重复读取 SP） */
    private val mLastPreferenceTime by lazy {
        // Read once per ViewModel through lazy, so a time written by insertPreferenceCard is seen
        // only by a later instance.
        SPUtils.getInstance("preference_time").getLong("last_preference_recommend_time")
    }

    /**
     * Backed by Compose state so readers recompose, and also the single guard that makes refresh,
     * requestVideoList and fetchAndInsertAfter return early while a load runs.
     */
    var stateLoading: Boolean
        get() = loadingState.value
        set(value) { loadingState.value = value }



    /**
     * 从已获取的数据列表中过滤掉不感兴趣和重复的视频，
     * 并去除清晰度列表为空的无效条目。
     *
     * @param newList 待过滤的原始视频列表
     * @param markSeen 是否将展示的视频 oneId 记录到 [seenOneIds] 用于去重
     * @return 过滤后的视频列表（可能为空）
     */
    internal fun filterNew(newList: List<ShortVideoVO>, markSeen: Boolean): List<ShortVideoVO> =
        newList.filter {
            // && short-circuits left to right, so a disliked video never enters seenOneIds, while
            // a video with an empty clarity list is still recorded as seen before it is dropped.
            // With markSeen true, add returns false for an id already present, which removes
            // repeats across pages and a second copy within the same list.
            it.oneId !in dislikedOneIds && (!markSeen || seenOneIds.add(it.oneId)) && !it.videoClarityList.isNullOrEmpty()
        }

    /**
     * 在冷启动期间将之前观看过的剧集卡片「插入」到推荐流中指定位置。
     * 仅在冷启动卡片可用且当前页仍允许插入时生效。
     * 插入后会在 [seenOneIds] 中记录，避免后续重复出现。
     *
     * @param dataList 当前已过滤的视频列表（会被修改）
     */
    internal fun insertColdStartHistory(dataList: MutableList<ShortVideoVO>) {
        if (!ShortVideoSync.isEnabled()) return

        val video = ShortVideoSync.takeInsertCandidate() ?: return
        // A null episode number becomes 0, which the next check rejects.
        val episode = video.recommendEpisodeNumber ?: 0
        if (episode <= 0 || ShortVideoSync.isInserted(video.oneId, episode)) return

        // maxAllowed is the target index inside this page: the global position endNumber minus the
        // items already in videoList. For example, endNumber 8 with 5 items already shown gives
        // index 3 of the new page, which is global position 8.
        val maxAllowed = ShortVideoSync.endNumber - videoList.size
        val positiveMax = maxAllowed >= 0
        val fetchedCount = dataList.size

        // A negative value means the feed has already passed the target position, so insertion is
        // stopped rather than retried on a later page.
        if (!positiveMax) {
            ShortVideoSync.stopInsert()
            return
        }
        // 本次拉取的数量不足以覆盖插入位置时，暂不插入
        if (fetchedCount <= maxAllowed) return
        // The page is longer than maxAllowed, for example 10 items against 3, so the target index
        // exists and no later page will try again.
        ShortVideoSync.stopInsert()

        // 生成冷启动视频的插入提示文本（如「已追至第 N/M 集」）
        video.episodeContentHint = "\u5df2\u8ffd\u81f3\u7b2c $episode/${video.episodeCount} \u96c6"
        // 实验开启时，设置冷启动插入标记
        if (RemoteConfigManager.continueWatchInsertButtonExp) {
            // Only with the experiment flag on does the card carry the cold-start markers; the
            // hint text is set either way.
            video.isColdStartInsert = true
            video.coldStartInsertEpisode = episode
        }

        val existingIndex = dataList.indexOfFirst { it.oneId == video.oneId }
        // 当前列表中已存在相同视频，且插入位置未超过已有位置
        if (existingIndex >= 0 && maxAllowed <= existingIndex) {
            // 从列表删除旧位置然后插入到新位置，保持数据一致
            dataList.removeAll { it.oneId == video.oneId }
            // The old copy sat at or after maxAllowed, so removing it leaves every index before
            // maxAllowed unchanged and the add lands on the target; a copy at 5 with target 3 ends
            // up at 3.
            dataList.add(maxAllowed, video)
            ShortVideoSync.markInserted(video.oneId, episode)
            seenOneIds += video.oneId
            // If the copy sits before maxAllowed, control falls through to the seen check below,
            // which inserts nothing when seenOneIds already holds the id.
            return
        }

        // 未展示过的视频直接插入
        if (seenOneIds.add(video.oneId)) {
            // 将冷启动视频插入到计算出的位置
            dataList.add(maxAllowed, video)
            // 同步记录插入操作，用于后续判断是否已插入过
            ShortVideoSync.markInserted(video.oneId, episode)
        }
    }

    /**
     * 在满足条件（第 3 次请求、距上次插入超过设定天数、列表长度 > 3）时，
     * 在列表第 3 个位置插入一条「偏好设置」引导卡片，
     * 复用新列表首项视频，仅将 oneId 标记为 "preference" 用于 UI 区分。
     */
    internal fun insertPreferenceCard(dataList: MutableList<ShortVideoVO>, newList: List<ShortVideoVO>) {
        // 仅在第 3 次请求、距上次插入超过设定天数、且列表长度 > 3 时触发
        if (dataList.size <= 3 || requestCount != 3 ||
            System.currentTimeMillis() - mLastPreferenceTime <= RemoteConfigManager.preferenceStep * 86400000L
        ) return
        // 复用新列表首项视频，仅变更 oneId 用于 UI 区分偏好引导卡片
        val fakeVideo = newList[0].copy(oneId = "preference")
        // 在固定位置 3 处插入引导卡片
        dataList.add(3, fakeVideo)
        // 记录本次插入时间，避免短期内重复插入
        SPUtils.getInstance("preference_time").put("last_preference_recommend_time", System.currentTimeMillis())
    }

    private fun isLoading(): Boolean {
        return stateLoading
    }

    internal fun loading(value: Boolean) {
        stateLoading = value
    }

    /**
     * 记录下一个未看视频，用于冷启动首个视频缓存。
     * 避开 [lastViewIndex]，往后取 1 个视频。
     */
    internal fun recordNextUnwatchedEntity() {
        // New users, a disabled setting or any category other than 0 leave the cache untouched.
        if (NewUserUtil.isNewUser()) return
        if (!SettingUtils.getBoolean("immersion_coldstart_firstvideo_cache", false) ||
            category != 0
        ) return
        // The video right after the furthest exposed one is saved, for example videoList[5] when
        // lastViewIndex is 4; nothing is saved past the end of the list.
        val index = lastViewIndex + 1
        if (index !in videoList.indices) return
        val video = videoList[index]
        if (video.oneId.isEmpty() || video.videoClarityList.isNullOrEmpty()) return
        ShortVideoSync.saveLatestEntity(video)
    }

    // ========== 公开接口 ==========

    /**
     * 绑定当前视频分类。
     *
     * @param category 视频分类 ID
     */
    fun bindCategory(category: Int) { this.category = category }

    /** 清除会话插入事件数据，在 UI 消费完事件后调用，防止事件重复触发 */
    fun clearSessionInsert() { mutableSessionInsertEvent.value = null }

    /**
     * 批量反馈接口，结果通过 [onResult] 回调。
     *
     * @param oneId       目标视频 ID
     * @param feedbackList 反馈列表
     * @param onResult    提交结果回调（是否成功、提示文本）
     */
    fun batchFeedback(
        oneId: String,
        feedbackList: List<FeedbackItem>,
        onResult: (Boolean, String) -> Unit
    ) {
        // Offline, the caller is answered at once with a fixed message and no request is launched.
        if (!NetworkUtils.isConnected()) {
            onResult(false, "\u5f53\u524d\u65e0\u7f51\u7edc")
            return
        }
        // viewModelScope runs on the main dispatcher, so onResult is called there, and the request
        // is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            val oaid = IdUtils.getOaidOrDeviceIdIfEmpty()
            val userInfo = AccountManager.getUserInfo()
            // With no logged-in user, userInfo?.userId.toString() yields the string "null" rather
            // than failing.
            val data = FeedbackData(
                oaid,
                userInfo?.userId.toString(),
                IdUtils.getDeviceId(),
                oneId,
                null,
                null,
                emptyList(),
                "",
                feedbackList,
                2
            )
            // Exceptions thrown by the call reach onFailure and a fixed message instead of
            // escaping into the scope.
            runCatching {
                api.feedback(data)
            }.onSuccess {
                // Only code 200 counts as success; any other code hands the server's msg to the
                // caller.
                if (it.code == 200) {
                    onResult(true, "\u6536\u5230\u53cd\u9988\uff0c\u5c06\u4e3a\u4f60\u4f18\u5316\u63a8\u8350\u6548\u679c")
                } else {
                    onResult(false, it.msg)
                }
            }.onFailure {
                onResult(false, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5")
            }
        }
    }

    /**
     * 标记视频不感兴趣并从当前列表中移除。
     *
     * @param oneId    目标视频 ID
     * @param position 当前在列表中的位置索引
     */
    fun markDisliked(oneId: String, position: Int) {
        // The id is kept even when position is out of range, so filterNew still drops it from
        // later pages.
        dislikedOneIds += oneId
        if (position in videoList.indices) {
            videoList.removeAt(position)
            // Later items shift left by one, so lastViewIndex follows its video: removing position
            // 2 while it is 5 makes it 4. No LiveData is posted here.
            if (lastViewIndex > position) lastViewIndex--
        }
    }

    /**
     * 更新最后可见的视频索引，并记录下一个未看视频。
     *
     * 仅在索引递增时才更新。
     *
     * @param newLastIndex 当前可见的最后一个列表项索引
     */
    fun onLastViewExposed(newLastIndex: Int) {
        // Scrolling back never lowers lastViewIndex, so the cached next video only moves forward.
        if (newLastIndex <= lastViewIndex) return
        lastViewIndex = newLastIndex
        recordNextUnwatchedEntity()
    }

    /**
     * 下拉刷新：尝试从当前列表中截取未看部分重新填充。
     *
     * 若没有未看部分或截取失败，回退到 [requestVideoList] 从服务器重新拉取。
     */
    fun refresh() {
        if (isLoading()) return
        loading(true)
        // Nothing after lastViewIndex is left, as with lastViewIndex 9 in a 10-item list; the
        // guard is cleared first because requestVideoList returns at once while loading is true.
        if (lastViewIndex + 1 >= videoList.size) {
            loading(false)
            requestVideoList()
            return
        }
        // 截取上次浏览位置之后的未看部分
        runCatching {
            // Copied because videoList is cleared below; lastViewIndex 2 in a 10-item list gives
            // the 7-item tail at indices 3 to 9.
            ArrayList(videoList.subList(lastViewIndex + 1, videoList.size))
        }.onSuccess { tail ->
            Log.d("RecommendViewModel", "refreshVideoList: , it = $tail")
            // markSeen is false because seenOneIds is rebuilt from the result further down.
            val filtered = filterNew(tail, false)
            lastViewIndex = 0
            mutableVideoList.postValue(filtered)
            // 刷新后以新列表重建去重集合
            videoList.clear(); videoList.addAll(filtered)
            // Only ids in the kept tail stay marked as seen, so videos cut by the refresh may
            // appear again in later pages.
            seenOneIds.clear(); seenOneIds.addAll(filtered.map { v -> v.oneId })
            loading(false)
            // With lastViewIndex now 0, this caches filtered[1] when it exists.
            recordNextUnwatchedEntity()
        }.onFailure {
            lastViewIndex = 0
            requestVideoList()
        }
    }

    /**
     * 从服务器加载视频列表（分页加载）。
     *
     * 推荐分类的首次请求会先尝试使用已缓存的冷启动视频。
     */
    fun requestVideoList() {
        if (isLoading()) return
        loading(true)
        viewModelScope.launch {

            // True only on the very first call; the count is raised to 1 before the cache check,
            // so a network request made below asks with 1.
            if (requestCount == 0) {
                requestCount++
                if (category == 0) {
                    // When a cached cold-start video exists, it is posted alone as the first page
                    // and no request is made; the next call fetches with count 1.
                    ShortVideoSync.consumeLatest()?.let { video ->
                        val list = listOf(video)
                        val filtered = filterNew(list, true).toMutableList()
                        mutableVideoList.postValue(filtered)
                        videoList.addAll(filtered)
                        loading(false)
                        return@launch
                    }
                }
            }

            // Wrapped in a lambda so category 0 can hand it to NetworkPreloader.getRecommendFlow
            // rather than running it here; requestCount is read when the lambda runs.
            val request = {
                repository.videoListFlow(requestCount, pageSize = 10, sourceType = 2, count = 1, categoryType = category)
            }
            val result = if (category == 0) {
                NetworkPreloader.getRecommendFlow(request)
            } else {
                request()
            }

            // On an upstream error, catch calls RefreshFailureHandler, which only clears the
            // guard, and the collector gets no list.
            result
                .catch(RefreshFailureHandler(this@RecommendViewModel))
                .collect(FirstPageVideoCollector(this@RecommendViewModel))
        }
    }

    /**
     * 拉取一页视频，并由 [PagedVideoCollector] 插入到指定位置之后。
     */
    fun fetchAndInsertAfter(afterIndex: Int, vodOnly: Int) {
        if (isLoading()) return
        loading(true)
        viewModelScope.launch {
            // vodOnly goes into count, where requestVideoList always passes 1.
            repository.videoListFlow(requestCount, pageSize = 10, sourceType = 2, count = vodOnly, categoryType = category)
                .catch(LoadFailureHandler(this@RecommendViewModel))
                .collect(PagedVideoCollector(this@RecommendViewModel, afterIndex))
        }
    }


    /** 首次加载：收集第一页数据，追加到 videoList，并记录下一个未观看项 */
    class FirstPageVideoCollector(
        private val viewModel: RecommendViewModel
    ) : FlowCollector<List<ShortVideoVO>> {
        override suspend fun emit(value: List<ShortVideoVO>) {
            LogUtils.dTag("RecommendViewModel", "requestVideoList: , it = $value")
            // markSeen = true is passed only here, on the first page; paged loads instead add
            // the new page's oneIds to seenOneIds.
            val newList = viewModel.filterNew(value, markSeen = true).toMutableList()
            // The preference card goes in first at index 3, and the cold-start position is then
            // counted against the list already holding it.
            if (viewModel.category == 0) {
                // Fires only when requestCount is 3 and the page keeps more than 3 items, so
                // value[0] exists; with preferenceStep 7, more than 7 × 86400000 ms, seven days,
                // must have passed since the stored time.
                viewModel.insertPreferenceCard(newList, value)
                viewModel.insertColdStartHistory(newList)
            }
            viewModel.mutableVideoList.postValue(newList)
            viewModel.videoList.addAll(newList)
            // Raised after the insert checks, so they saw the count this page was requested with.
            viewModel.requestCount++
            viewModel.loading(false)

            viewModel.recordNextUnwatchedEntity()
        }
    }

    /** 首次加载失败：重置加载态 */
    class RefreshFailureHandler(
        private val viewModel: RecommendViewModel
    ) : suspend (kotlinx.coroutines.flow.FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(
            collector: kotlinx.coroutines.flow.FlowCollector<*>,
            e: Throwable
        ) {
            // The error is swallowed and requestCount is not raised, so the next call asks for the
            // same page.
            viewModel.loading(false)
        }
    }

    /** 分页加载：记录新页的 oneId，移除 offset 之后与新页 oneId 相同的旧项，新页插入到 offset 之后，post 插入事件，递增 requestCount */
    class PagedVideoCollector(
        private val viewModel: RecommendViewModel,
        private val offset: Int
    ) : FlowCollector<List<ShortVideoVO>> {
        override suspend fun emit(value: List<ShortVideoVO>) {
            // Every id of the raw page is marked as seen, including ones filterNew drops below.
            val newIds = value.mapTo(mutableSetOf()) { it.oneId }
            viewModel.seenOneIds.addAll(newIds)

            // 移除 offset 之后与新页 oneId 相同的旧项，并记录被移除的 oneId
            val replacedIds = mutableSetOf<String>()
            // listIterator needs offset within 0..videoList.size, and the scan starts at offset
            // itself, so the item at offset can be removed too.
            val iter = viewModel.videoList.listIterator(offset)
            while (iter.hasNext()) {
                val vo = iter.next()
                if (vo.oneId in newIds) {
                    iter.remove()
                    replacedIds.add(vo.oneId)
                }
            }

            // markSeen is false because seenOneIds already holds these ids; with true every item
            // would be dropped.
            val appended = viewModel.filterNew(value, markSeen = false).toMutableList()
            // Only the preference card is added here; cold-start history is inserted only by
            // FirstPageVideoCollector.
            if (viewModel.category == 0) {
                viewModel.insertPreferenceCard(appended, value)
            }
            // With [a,b,c,d,e], offset 1 and page [d,x], d is removed, leaving [a,b,c,e], and the
            // page goes in at 2, giving [a,b,d,x,c,e]; the event reports insertIndex 1 and
            // removedOneIds {d}. The cap keeps the index valid when removals shortened the list.
            viewModel.videoList.addAll((offset + 1).coerceAtMost(viewModel.videoList.size), appended)

            // insertIndex is the offset given by the caller; the page now sits right after it in
            // videoList, where the feed puts it too.
            viewModel.mutableSessionInsertEvent.postValue(
                SessionInsertResult(
                    insertIndex = offset,
                    videos = appended,
                    removedOneIds = replacedIds
                )
            )

            viewModel.requestCount++
            viewModel.loading(false)
        }
    }

    /** 分页加载失败：重置加载态 */
    class LoadFailureHandler(
        private val viewModel: RecommendViewModel
    ) : suspend (kotlinx.coroutines.flow.FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(
            collector: kotlinx.coroutines.flow.FlowCollector<*>,
            e: Throwable
        ) {
            // Only the guard is cleared; no insert event is posted for a failed page.
            viewModel.loading(false)
        }
    }
}
