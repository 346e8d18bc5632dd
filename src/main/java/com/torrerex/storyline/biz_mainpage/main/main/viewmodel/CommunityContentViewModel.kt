/*
 * Holds the home-feed screen state in Compose snapshot collections and runs the network paging,
 * cache restore, dislike handling and quick-preference card insertion that mutate it. init
 * registers the view model on EventBus and calls refresh, and onCleared unregisters it. refresh
 * resets paging and per-session state, then hands the first-page flow to collector classes.
 * loadMore and fetchAndInsertAfter share one page counter and a pair of loading flags that keep
 * requests from overlapping. Player-open records feed checkAndInsertQuickPreference, which inserts
 * at most one preference card per session after several quick visits.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.EventOfflineDrama
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_mainpage.main.main.HomePageCacheManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.tencent.mmkv.MMKV
import app.homescreen.FeedItemState
import app.homescreen.exposedItems
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.selritro.SelriTroVoteEvent
import app.preload.NetworkPreloader
import homepage.HomePageRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.`catch`
import kotlinx.coroutines.launch

class CommunityContentViewModel(private val repository: HomePageRepository = HomePageRepository()) : ViewModel() {

    data class QuickVisitRecord(val oneId: String, val openTimestamp: Long)

    /**
     * Opened lazily, so the store is touched only when a history card is dismissed in
     * removeDislikeCard.
     */
    private val mmkv by lazy { MMKV.mmkvWithID("homepage_prefs", MMKV.SINGLE_PROCESS_MODE) }
    /**
     * Compose state wrappers, so the UI recomposes when the matching setters change these flags.
     */
    private val currentBannerPage = mutableStateOf(0)
    private val requestLoading = mutableStateOf(false)
    private val loadLoading = mutableStateOf(false)
    private val loadDone = mutableStateOf(false)
    private val fragmentVisible = mutableStateOf(true)
    private val bannerLoopMode = mutableStateOf(false)
    private val updateBannerInfo = mutableStateOf(false)

    /**
     * Filled by recordPlayerOpen and cleared by checkAndInsertQuickPreference, so each player open
     * is counted at most once.
     */
    private var playerOpenedOneId: String? = null
    private var playerOpenedTimestamp: Long = 0L
    /**
     * Limits the quick-preference card to one per session; only refresh resets it.
     */
    private var quickPreferenceInserted: Boolean = false

    val items = mutableStateListOf<HomeListV2Item>()
    val bannerItems = mutableStateListOf<BannerVO>()
    val barrageComments = mutableStateMapOf<String, List<CommentEntity>>()
    private val activeMediaWinner = mutableStateOf<FeedItemState>(FeedItemState.PlaceholderItem)
    private val hasBanner = mutableStateOf(false)
    private val hasBannerVideo = mutableStateOf(false)
    private val barrageLoading = mutableStateMapOf<String, Boolean>()
    /**
     * Starts from the persisted "rank_list_index" setting (default -1); setRankListIndex changes
     * only the in-memory state.
     */
    private val rankListIndex = mutableIntStateOf(SettingUtils.getInt("rank_list_index", -1))


    var isBannerAutoNextByNotTouch = true

    private var page = 1

    /**
     * Global feed position of the last item given an appraisal image, or -1 before the first one.
     */
    private var appraisalImageIndex = -1

    var emptyRetryCount = 0

    private var loadMoreJob: Job? = null

    private var refreshJob: Job? = null


    private fun processAppraisalImages(item: HomeListV2Item, globalIndex: Int) {
        // An item qualifies only if it is not a watched card and has an appraisal picture URL.
        // Qualifying items are spaced more than 6 positions apart: after one shown at 2, the next
        // can show at 9 (9 - 2 = 7).
        if (!item.showWatchedCard && !item.item?.appraisalGeneratePicUrl.isNullOrEmpty()) {
            if (appraisalImageIndex < 0 || globalIndex - appraisalImageIndex > 6) {
                item.showAppraisalImage = true
                appraisalImageIndex = globalIndex
            } else {
                item.showAppraisalImage = false
            }
        } else {
            item.showAppraisalImage = false
        }

    }

    /**
     * Drops items whose oneId was dismissed. Positions are then numbered from startIndex over the
     * filtered list, so removed items do not count toward the appraisal spacing.
     */
    internal fun processResult(newItems: List<HomeListV2Item>, startIndex: Int): List<HomeListV2Item> {
        val list = newItems.filter { it.item?.oneId !in dislikedOneIds }
        list.forEachIndexed { index, item -> this.processAppraisalImages(item, index + startIndex) }
        return list
    }


    var refreshCount = 0

    /**
     * Filled by removeDislikeCard and never cleared here, so dismissed items stay filtered from
     * later pages for the life of the view model.
     */
    private val dislikedOneIds = mutableSetOf<String>()

    // 最近从列表打开播放器的记录
    private val quickVisitHistory = mutableListOf<QuickVisitRecord>()

    var showPreferenceCardInSession = false

    var isItemPreferenceShowing = false

    /**
     * Runs only while the list is empty and the cache has items. Banners get a fresh score state
     * built from weiguanScore (0 when null). loadDone is cleared so loadMore can still page past
     * the cached items.
     */
    internal fun restoreFromCacheIfNeeded() {
        if (items.isEmpty()) {
            val cached = HomePageCacheManager.load()
            if (cached != null) {
                val (cachedItems, cachedBanners) = cached
                if (cachedItems.isNotEmpty()) {
                    cachedBanners.forEach { it.weiguanScoreState = mutableIntStateOf(it.weiguanScore ?: 0) }
                    bannerItems.clear()
                    bannerItems.addAll(cachedBanners)
                    setHasBanner(cachedBanners.isNotEmpty())
                    setHasBannerVideo(cachedBanners.any { !it.videoUrl.isNullOrEmpty() })

                    items.clear()
                    items.addAll(cachedItems)

                    setLoadDone(false)
                }
            }
        }
    }

    internal fun setHasBanner(value: Boolean) {
        hasBanner.value = value
    }

    internal fun setHasBannerVideo(value: Boolean) {
        hasBannerVideo.value = value
    }

    /**
     * Index of the furthest item counted as exposed; refresh resets it to -1.
     */
    var lastExposedIndex = -1

    internal fun setPendingInsertItems(value: List<HomeListV2Item>?) {
        pendingInsertItems.value = value
    }

    fun getPendingInsertItems(): List<HomeListV2Item>? = pendingInsertItems.value

    /**
     * Pending items are taken once and cleared before filtering, so a second call does nothing.
     * The kept items go just after the last exposed item, clamped to the list: with
     * lastExposedIndex -1 they go at 0, and with lastExposedIndex 5 and 4 items they are appended
     * at 4.
     */
    fun applyPendingInsert() {
        val pending = getPendingInsertItems() ?: return
        setPendingInsertItems(null)
        // Rank-list entries are always kept. Other entries are kept only when markShown returns
        // true for their oneId, and entries without a oneId are dropped.
        val filtered = pending.filter { hi ->
            hi.rankList != null || hi.item?.oneId?.let { oid -> HomePageRepository.markShown(oid) } == true
        }
        if (filtered.isEmpty()) return
        val top = (lastExposedIndex + 1).coerceIn(0, items.size)
        items.addAll(top, filtered)
    }

    /**
     * The time recorded here is compared against the 30-second window in
     * checkAndInsertQuickPreference.
     */
    fun recordPlayerOpen(position: Int, oneId: String?) {
        playerOpenedFromIndex = position
        playerOpenedOneId = oneId
        playerOpenedTimestamp = System.currentTimeMillis()
    }

    var playerOpenedFromIndex = -1

    /**
     * Consumes the last open record. An open 30 s or more ago clears the history. Otherwise the
     * oneId is moved to the end and only the last 3 records are kept, so three distinct items
     * opened quickly in a row are needed. The card is then added after the opened position unless
     * it was already shown this session or today, was submitted, is already in the list, or an
     * item preference is showing.
     */
    fun checkAndInsertQuickPreference(): Boolean {
        if (RemoteConfigManager.instance.preferencesTag == null) return false
        val openIndex = playerOpenedFromIndex
        val oneId = playerOpenedOneId ?: return false
        val openTs = playerOpenedTimestamp
        playerOpenedFromIndex = -1
        playerOpenedOneId = null
        playerOpenedTimestamp = 0L
        if (System.currentTimeMillis() - openTs >= 30_000L) {
            quickVisitHistory.clear()
            return false
        }
        quickVisitHistory.removeAll { it.oneId == oneId }
        quickVisitHistory.add(QuickVisitRecord(oneId, openTs))
        while (quickVisitHistory.size > 3) {
            quickVisitHistory.removeAt(0)
        }
        if (quickVisitHistory.size < 3) return false
        if (quickPreferenceInserted) return false
        if (isQuickPreferenceSubmitted()) return false
        if (isQuickPreferenceCooldown()) return false
        if (items.any { it.isQuickPreference }) return false
        if (isItemPreferenceShowing) return false
        val insertIndex = (openIndex + 1).coerceIn(0, items.size)
        items.add(insertIndex, HomeListV2Item(isQuickPreference = true))
        quickPreferenceInserted = true
        // Stores the show time that isQuickPreferenceCooldown compares by calendar day.
        SettingUtils.put(PREF_KEY_COOLDOWN, System.currentTimeMillis())
        quickVisitHistory.clear()
        return true
    }

    /**
     * True when the last show falls on the same year and day-of-year as now in the default time
     * zone, so the card can appear again from the next local calendar day.
     */
    private fun isQuickPreferenceCooldown(): Boolean {
        val lastTs = SettingUtils.getLong(PREF_KEY_COOLDOWN, 0L)
        if (lastTs == 0L) return false
        val lastCal = java.util.Calendar.getInstance().apply { timeInMillis = lastTs }
        val nowCal = java.util.Calendar.getInstance()
        return lastCal.get(java.util.Calendar.YEAR) == nowCal.get(java.util.Calendar.YEAR) &&
                lastCal.get(java.util.Calendar.DAY_OF_YEAR) == nowCal.get(java.util.Calendar.DAY_OF_YEAR)
    }

    private fun isQuickPreferenceSubmitted(): Boolean =
        SettingUtils.getBoolean(PREF_KEY_SUBMITTED, false)

    /**
     * Persists submission so the card is never offered again, removes it, and shows a toast whose
     * action calls refresh. Content is fetched into position 4 when remote config enables
     * sessionInsert.
     */
    fun onQuickPreferenceSubmitted() {
        SettingUtils.put(PREF_KEY_SUBMITTED, true)
        items.removeAll { it.isQuickPreference }
        CustomToastUtil.showActionToast(Utils.getApp(), "提交成功", "刷新查看新内容",
            { refresh() }, toastType = 1)
        if (RemoteConfigManager.instance.sessionInsert) fetchAndInsertAfter(4)
    }

    companion object {
        private const val PREF_KEY_SUBMITTED = "quick_preference_submitted"
        private const val PREF_KEY_COOLDOWN = "quick_preference_last_shown"
    }

    /**
     * Shares page and loadLoading with loadMore, so the two never overlap and the fetched page is
     * not requested again. The job is not stored, so refresh does not cancel it.
     */
    fun fetchAndInsertAfter(insertIndex: Int) {
        if (isLoadLoading() || isRequestLoading()) return
        setLoadLoading(true)
        page++
        viewModelScope.launch {
            repository
                .homeFlow(page, pageSize, refreshCount, insertIndex)
                .catch(LoadErrorHandler(this@CommunityContentViewModel))
                .collect(LoadResultCollector(this@CommunityContentViewModel))
        }
    }


    private var pageSize = 20
    fun loadMore() {
        // The guard blocks paging during a refresh, during another page load and after the end has
        // been reached.
        if (isRequestLoading() || isLoadLoading() || isLoadDone()) return
        setLoadLoading(true)
        page++
        loadMoreJob = viewModelScope.launch {
            repository
                .homeFlow(page, pageSize, refreshCount, 1)
                .catch(DelayedLoadDone(this@CommunityContentViewModel))
                .collect(AppendResultCollector(this@CommunityContentViewModel))
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each oneId is loaded at most once: a cached result or an in-flight request stops a repeat. A
     * failure caches an empty list, so it is not retried until refresh clears the map.
     */
    fun loadBulletComments(oneId: String) {
        if (oneId.isBlank()) return
        if (barrageComments.containsKey(oneId)) return
        if (barrageLoading[oneId] == true) return
        barrageLoading[oneId] = true
        viewModelScope.launch {
            val result = runCatching { repository.loadBulletComments(oneId) }.getOrNull()
            barrageComments[oneId] = result.orEmpty()
            barrageLoading.remove(oneId)
        }
    }

    internal fun getActiveMediaWinner(): FeedItemState = activeMediaWinner.value
    fun getCurrentBannerPage(): Int = currentBannerPage.value
    fun getHasBanner(): Boolean = hasBanner.value
    fun getHasBannerVideo(): Boolean = hasBannerVideo.value
    fun getUpdateBannerInfo(): Boolean = updateBannerInfo.value
    fun isBannerLoopMode(): Boolean = bannerLoopMode.value
    fun isFragmentVisible(): Boolean = fragmentVisible.value
    fun isLoadLoading(): Boolean = loadLoading.value
    fun isLoadDone(): Boolean = loadDone.value
    fun isRequestLoading(): Boolean = requestLoading.value
    fun getRankListIndex(): Int = rankListIndex.intValue
    fun resetQuickVisitHistory() = quickVisitHistory.clear()

    internal fun setActiveMediaWinner(mediaWinner: FeedItemState) {
        activeMediaWinner.value = mediaWinner
    }
    fun setBannerLoopMode(value: Boolean) {
        bannerLoopMode.value = value
    }
    fun setCurrentBannerPage(value: Int) {
        currentBannerPage.value = value
    }
    fun setFragmentVisible(value: Boolean) {
        fragmentVisible.value = value
    }
    fun setLoadDone(value: Boolean) {
        loadDone.value = value
    }

    fun setLoadLoading(value: Boolean) {
        loadLoading.value = value
    }
    fun setRankListIndex(value: Int) {
        rankListIndex.intValue = value
    }
    fun setRequestLoading(value: Boolean) {
        requestLoading.value = value
    }
    fun setUpdateBannerInfo(value: Boolean) {
        updateBannerInfo.value = value
    }
       /**
        * Skips if a refresh is already running. Otherwise it cancels both jobs and clears the
        * loading flag that loadMore set. Because requestLoading is set before the new job starts,
        * loadMore and fetchAndInsertAfter stay blocked until the request flag is cleared.
        */
       fun refresh() {
            if (isRequestLoading()) return
            loadMoreJob?.cancel(); loadMoreJob = null
            setLoadLoading(false)
            refreshJob?.cancel()
            refreshJob = null
            setRequestLoading(true)
            setLoadDone(false)
            page = 1
            // Wraps from 10001 back to 1, so the value sent to homeFlow stays in 1..10000.
            refreshCount++
            if (refreshCount > 10000) {
                refreshCount = 1
            }

            // Resets every piece of per-session state, so exposure tracking, shown-item marks, the
            // quick-preference gate and bullet comments all start over for the new page 1.
            lastExposedIndex = -1
            showPreferenceCardInSession = false
            quickPreferenceInserted = false
            quickVisitHistory.clear()
            exposedItems.clear()
            HomePageRepository.clearShown()
            setActiveMediaWinner(FeedItemState.PlaceholderItem)
            barrageComments.clear()
            barrageLoading.clear()
            refreshJob = viewModelScope.launch {
                // The first page is routed through NetworkPreloader, given a lambda that builds
                // the same repository flow as the other branch.
                val flow = if (this@CommunityContentViewModel.page == 1) {
                    NetworkPreloader
                        .getMainV2Flow { repository.homeFlow(this@CommunityContentViewModel.page, pageSize, refreshCount, 1) }
                } else {
                    repository.homeFlow(this@CommunityContentViewModel.page, pageSize, refreshCount, 1)
                }
                flow
                    .catch(DelayedRestore(this@CommunityContentViewModel))
                    .collect(InitialResultCollector(this, this@CommunityContentViewModel))
            }
        }

    /**
     * Does nothing for items not in the list. A dismissed item's oneId is kept so processResult
     * filters it from later pages.
     */
    fun removeDislikeCard(item: HomeListV2Item?) {

        val index = items.indexOf(item)

        if (index >= 0) {
            // 记录不喜欢的 oneId
            item?.item?.oneId?.let { dislikedOneIds.add(it) }
            
            // 检查第一项后面是否是历史入口
            if (index == 0 && items.getOrNull(1)?.isHistory == true && items.size > 2) {
                // 将第三项移到第一个位置，历史入口保持第二位置
                val thirdItem = items.removeAt(2) // 移除第三项
                // With [A, H, B, C], dismissing A first takes B out, giving [A, H, C]. Removing A
                // gives [H, C], and putting B in front gives [B, H, C], so the history entry stays
                // second.
                items.removeAt(0) // 移除第一项（被点击的项）
                items.add(0, thirdItem) // 第三项移到第一位置
            } else {
                // 正常移除
                items.remove(item)
            }

            // 如果是历史卡片，写入本地黑名单
            if (item?.isHistory == true) {
                // Adds the oneId to the "disliked_history_ids" set in MMKV, which is read, copied
                // to a mutable set and written back.
                item.item?.oneId?.let { oneId ->
                    val currentIds = mmkv.decodeStringSet(
                        "disliked_history_ids",
                        emptySet()
                    )?.toMutableSet() ?: mutableSetOf()
                    currentIds.add(oneId)
                    mmkv.encode("disliked_history_ids", currentIds)
                }
            }
        }
    }


    // --- 消息更新数据 ---
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBanner(eventData: SelriTroVoteEvent) {

        // Banners not in the current list ignore the vote event.
        val item =
            bannerItems.firstOrNull { it.oneId == eventData.oneId }
                ?: return
        // The percent is computed from the event's support, unsupport and default counts; the
        // plain weiguanScore field is then synced with the state.
        item.weiguanScoreState.intValue =
            AppHelper.calcPercent(
                eventData.supportCount,
                eventData.unSupportCount,
                eventData.defaultSupportCount
            )
        item.weiguanScore = item.weiguanScoreState.intValue
    }

    /**
     * Only events from the HOME source apply. The drama is removed from both the list and the page
     * cache. An emptied list triggers loadMore, which its own guards may turn into a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeOfflineDrama(eventData: EventOfflineDrama) {
        if (eventData.source != EventOfflineDrama.Source.HOME) return
        items.removeAll { it.item?.oneId == eventData.oneId }
        HomePageCacheManager.removeByOneId(eventData.oneId)
        if (items.isEmpty()) loadMore()
    }

    fun updateCollect(ids: List<String>) {
        setUpdateBannerInfo(true)
    }

    /**
     * Registration pairs with unregister in onCleared. refresh runs here before the property
     * initializer below it, so refresh must not touch pendingInsertItems.
     */
    init {
        EventBus.getDefault().register(this)
        /**进入app刷新*/
        refresh()
    }

    /**
     * Set by setPendingInsertItems and consumed by applyPendingInsert.
     */
    private val pendingInsertItems = mutableStateOf<List<HomeListV2Item>?>(null)
}
