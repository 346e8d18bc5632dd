/*
 * Holds the danmaku state for one episode and runs loading, sending, deleting, reporting, liking
 * and topic voting through DanmakuRepository, each in viewModelScope. Loads work in fixed windows
 * DANMAKU_GAP milliseconds wide. A window is served from cacheEntries when one starts at the same
 * point. Otherwise it is fetched, and pendingRequests blocks a second fetch of that window while
 * one is in flight. showDanmakuList is the Compose list the danmaku layer draws, filtered against
 * hiddenDanmakuIds and the reported IDs kept by CommentReportManager. A login listener registered
 * in init wipes the cache, hidden IDs and shown list and signals sessionResetFlow; onCleared
 * unregisters it.
 */
package com.torrerex.storyline.biz_mainpage.danmaku

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.comment.CommentReportManager
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_account.util.AccountManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import danmaku.DanmakuRepository

class DanmakuViewModel(
    val oneId: String,
    val episodeOneId: String,
) : ViewModel() {
    val TAG = "DanmakuViewModel"

    val mRepository: DanmakuRepository = DanmakuRepository()

    /**
     * Read once at construction, with a default of 30000 ms; it sets both where each window starts
     * and how long a span each fetch asks for.
     */
    val DANMAKU_GAP: Long = SettingUtils.getLong("danmaku_step", 30_000L)

    val showDanmakuList: SnapshotStateList<DanmakuItem> = mutableStateListOf()

    // 新弹幕事件流 — 用于通知旧弹幕系统插入新弹幕
    val newDanmakuSource = MutableSharedFlow<DanmakuItem>()
    /**
     * newDanmakuSource has no buffer and no replay, so an emit with no collector is dropped, and
     * an emit with collectors suspends until each one has taken the item.
     */
    val newDanmakuFlow: SharedFlow<DanmakuItem> = newDanmakuSource.asSharedFlow()

    // 会话级重置事件流 — 彻底清空旧弹幕系统的视图和缓存
    private val _sessionResetFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * The buffer of one lets the non-suspending tryEmit in the login listener succeed while a
     * collector is still busy; with no collector the reset is simply not kept.
     */
    val sessionResetFlow: SharedFlow<Unit> = _sessionResetFlow.asSharedFlow()

    /**
     * Covers the half-open range [start, end), which is how hideDanmakuLocally matches an item's
     * time.
     */
    data class CacheEntry(val start: Long, val end: Long, val data: List<DanmakuItem>)

    /**
     * loadDanmakuList looks entries up by an exact start, while hideDanmakuLocally looks them up
     * by the range containing a time.
     */
    val cacheEntries = mutableListOf<CacheEntry>()
    /**
     * Holds the batchStart of every window whose fetch is in flight.
     */
    val pendingRequests = java.util.concurrent.ConcurrentHashMap.newKeySet<Long>()

    // 本地已隐藏的弹幕ID（本次会话）；Compose 状态，弹幕层据此移除待放置的弹幕
    val hiddenDanmakuIds = mutableStateSetOf<String>()
    /**
     * Each read returns a new copy of the IDs, so later hides do not change a set already handed
     * out.
     */
    val deletedVisibleReviewIds: Set<String> get() = hiddenDanmakuIds.toSet()

    // 用于监听登录态变化并重置本地隐藏缓存
    private var lastLoggedIn: Boolean? = null
    private var loginStateListener: AccountManager.OnLoginStateChanged? = null

    init {
        loginStateListener = object : AccountManager.OnLoginStateChanged {
            override fun onChanged(user: UserInfo?) {
                val isLoggedIn = user != null
                // 首次回调或登录态变更时重置
                if (lastLoggedIn == null || lastLoggedIn != isLoggedIn) {
                    cacheEntries.clear()
                    hiddenDanmakuIds.clear()
                    showDanmakuList.clear()
                    _sessionResetFlow.tryEmit(Unit)
                }
                lastLoggedIn = isLoggedIn
            }
        }
        // The listener was assigned just above, so it is non-null here.
        AccountManager.registerLoginStateChanged(loginStateListener!!)
    }

    private fun hideDanmakuLocally(item: DanmakuItem) {
        // 记录 reviewId
        hiddenDanmakuIds.add(item.reviewId)
        // 即时隐藏：更新共享状态，画面立即移除
        item.isDeletedState.value = true
        // 更新当前时间段缓存，避免下次过滤后再次显示
        val entry = cacheEntries.firstOrNull { (it.start <= item.time && it.end > item.time) }
        if (entry != null) {
            val filtered = entry.data.filter { it.reviewId != item.reviewId }
            cacheEntries.remove(entry)
            cacheEntries.add(entry.copy(data = filtered))
        }
    }

    fun loadDanmakuList(time: Long = 0L, isSeek: Boolean = false, clearDanmaku: Boolean = true) {
        Log.d(TAG, "loadDanmakuList start: $time isSeek: $isSeek")
        if (oneId.isBlank() || episodeOneId.isBlank()) return

        if (isSeek && clearDanmaku) {
            showDanmakuList.clear()
        }

        // For example, time 75000 with a gap of 30000 gives 60000. Any time from 0 to 29999 maps
        // to window 0.
        val batchStart = if (time == 0L) 0L else DANMAKU_GAP * (time / DANMAKU_GAP)
        // While this window is being fetched, the call returns without queuing its own time.
        if (pendingRequests.contains(batchStart)) return

        val cacheRange = cacheEntries.firstOrNull { entry -> entry.start == batchStart }
        if (cacheRange != null) {
            Log.d(TAG, "cacheHit start: ${cacheRange.start} end: ${cacheRange.end}")
            // 将本次会话和跨会话的已隐藏ID合并过滤
            val hidden = hiddenDanmakuIds + CommentReportManager.loadReportedDanmaku(episodeOneId)
            val filtered =
                (cacheRange.data.filterNot { it.time < time || hidden.contains(it.reviewId) })
            // Skips reviewIds already shown, so a repeated load of the same window adds no
            // duplicates.
            val uniq = filtered.filter { candidate -> showDanmakuList.none { it.reviewId == candidate.reviewId } }
            showDanmakuList.addAll(uniq)
            return
        }
        Log.d(TAG, "loadDanmakuList start: $time isSeek: $isSeek request")

        // The window is marked before launching, so a call made during the fetch stops at the
        // pending check.
        pendingRequests.add(batchStart)
        viewModelScope.launch {
            mRepository.loadDanmakuList(episodeOneId, batchStart, DANMAKU_GAP)
                // Frees the window on a flow error so a later call can retry it; the collector
                // frees it on success.
                .catch { RemovePendingHandler(this@DanmakuViewModel, batchStart)(this, it) }
                .collect(LoadDanmakuCollector(this@DanmakuViewModel, batchStart, time))
        }
    }

    // 是否正在发送弹幕
    var isSendingDanmaku = mutableStateOf(false)

    var lastSendTime: Long = 0L

    fun canSendDanmaku(context: Context): Boolean {
        // Uses the absolute difference, so a lastSendTime in the future still counts as recent.
        // SendDanmakuCollector sets lastSendTime after each successful send.
        val delta = Math.abs(lastSendTime - System.currentTimeMillis())
        // Sending needs a gap of at least the setting, 10000 ms by default. With lastSendTime
        // still 0, delta is the current epoch time and sending is allowed.
        if (delta < SettingUtils.getLong("danmaku_send_gap", 10 * 1000L)) {
            CustomToastUtil.showTop(
                context,
                "操作频繁，稍后再试"
            )
            return false
        }
        return true
    }

    fun addDanmaku(context: Context, text: String, time: Long) {
        Log.d(TAG, "addDanmaku text: $text time: $time")
        if (oneId.isBlank() || episodeOneId.isBlank() || isSendingDanmaku.value) return

        viewModelScope.launch {
            // With no logged-in user, 0 is sent as the user id.
            val userId = AccountManager.getUserInfo()?.userId ?: 0L

            mRepository.addDanmaku(episodeOneId, userId, text, time)
                .onCompletion { SendCompletionHandler(this@DanmakuViewModel)(this, it) }
                .catch { }
                .collect(SendDanmakuCollector(this@DanmakuViewModel, text, time, context))
        }
    }

    // 删除用户发送的弹幕
    fun deleteDanmaku(context: Context, item: DanmakuItem) {
        if (oneId.isBlank() || episodeOneId.isBlank()) return

        viewModelScope.launch {
            mRepository.deleteDanmaku(episodeOneId, item.reviewId)
                .catch { EmptyErrorHandler()(this, it) }
                .collect(DeleteDanmakuCollector(this@DanmakuViewModel, item, context))
        }
    }

    // 举报弹幕
    var isReporting = mutableStateOf(false)

    fun reportDanmaku(context: Context, item: DanmakuItem, reason: String) {
        if (oneId.isBlank() || episodeOneId.isBlank()) return

        // 立即隐藏本地显示并持久化
        CommentReportManager.saveReportedDanmaku(episodeOneId, item.reviewId)
        hideDanmakuLocally(item)

        viewModelScope.launch {
            // Set here; nothing in this method sets it back.
            isReporting.value = true
            mRepository.reportDanmaku(episodeOneId, item.reviewId, reason)
                .catch { ReportErrorHandler(this@DanmakuViewModel)(this, it) }
                .collect(ReportResultCollector(this@DanmakuViewModel, context))
        }
    }

    // 点赞/取消点赞弹幕
    fun supportDanmaku(
        context: Context,
        reviewId: String,
        doSupport: Boolean,
        item: DanmakuItem
    ) {
        if (oneId.isBlank() || episodeOneId.isBlank()) return

        viewModelScope.launch {
            mRepository.supportDanmaku(episodeOneId, reviewId, doSupport)
                .catch { LikeEmptyHandler()(this, it) }
                .collect(LikeResultCollector(item, doSupport, context))
        }
    }

    /**
     * The cache and hidden IDs are kept, so a later load can refill the list from cache.
     */
    fun clearShowDanmakuList() {
        showDanmakuList.clear()
    }

    public override fun onCleared() {
        super.onCleared()
        // Unregistering stops the login listener from touching this ViewModel after it is cleared.
        loginStateListener?.let { AccountManager.unRegisterLoginStateChanged(it) }
        viewModelScope.cancel()
    }

    fun topicVote(
        oneId: String,
        episodeOneId: String,
        topicId: Int,
        vote: Int
    ) {
        // The parameters shadow the constructor's oneId and episodeOneId, so the check and the
        // request use the values passed in. Both errors and results are ignored.
        if (oneId.isBlank() || episodeOneId.isBlank()) return

        viewModelScope.launch {
            mRepository.topicVote(oneId, episodeOneId, topicId, vote)
                .catch {
                    // ignore
                }
                .collect { result ->
                }
        }
    }
}
