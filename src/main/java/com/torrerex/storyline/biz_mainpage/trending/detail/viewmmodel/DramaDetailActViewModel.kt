/*
 * Holds the state of a drama detail screen and loads it: the detail with its actors, expert
 * appraisals and comment figures, the related series works, and a paged list of recommended
 * videos. init(oneId) stores the id, then starts both the detail load and the first recommendation
 * page, and loadMore appends later pages for that same id. State sits in Compose state holders and
 * snapshot lists that the UI reads directly, and loading flags keep a request from starting while
 * the same kind is in flight. Follow results reach the UI as one-shot toast events and an EventBus
 * post, and scroll-idle listeners are kept in a lock-guarded list that the screen adds to and
 * clears.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import drama.detail.DramaRepository
import drama.detail.ui.SeriesWorkItem
import actor.ActorRepository
import app.selritro.SelriTroRepository
import app.selritro.ReviewVoteCache
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import org.greenrobot.eventbus.EventBus

class DramaDetailActViewModel : ViewModel() {
    val TAG = "DramaDetailActViewModel"

    private val dramaRepository = DramaRepository()
    internal val selriTroRepository = SelriTroRepository()
    private val actorRepository = ActorRepository()
    /**
     * Empty until init runs, and every detail and recommendation request sends this id, so init
     * must come first.
     */
    var mOneId = ""

    /**
     * Filled once by the init block below; it stays 0 when AccountManager has no user info.
     */
    val stateUserId = mutableLongStateOf(0L)
    val myUserIdentity = mutableIntStateOf(0)

    var functionButtonExposedSet: MutableState<Set<Int>> = mutableStateOf(emptySet())
    /**
     * Cleared together with the listeners in removeAllScrollIdleListener.
     */
    val exposedPosition = mutableListOf<String>()

    private val scrollIdleListeners = mutableListOf<suspend (List<Int>) -> Unit>()
    private val lock = Any()

    /**
     * A rendezvous channel read through receiveAsFlow, so each event goes to a single collector
     * and send suspends until one takes it.
     */
    private val toastChannel = Channel<ActorEvent>()
    val toastEvent: Flow<ActorEvent> = toastChannel.receiveAsFlow()

    /**
     * Private Compose state behind the plain properties further down, so composables that read
     * those properties recompose when a value changes.
     */
    private val requestLoadingState = mutableStateOf(false)
    private val requestLoadingRecommendState = mutableStateOf(false)
    private val loadLoadingState = mutableStateOf(false)
    private val loadDoneState = mutableStateOf(false)
    private val loadErrorState = mutableStateOf(false)
    private val selriTroExpandedState = mutableStateOf(false)
    private val videoDetailState = mutableStateOf<ShortPlayCommentDetailVO?>(null)
    private val showMoreCommentBtnState = mutableStateOf(false)
    private val hasCommitState = mutableStateOf(false)
    private val collectVersionState = mutableIntStateOf(0)
    private val supportCountState = mutableIntStateOf(0)
    private val commentsCountState = mutableIntStateOf(0)
    private val disSupportCountState = mutableIntStateOf(0)
    private val firstPageTopCommentCountState = mutableIntStateOf(0)

    /**
     * Read once at construction and read again at the start of every loadData call.
     */
    var isNetworkConnectedState = mutableStateOf(NetworkUtils.isConnected())

    /**
     * -1 means no value is set yet, so only the first load that carries comment data fills these
     * fields.
     */
    var initSupportCount = -1
    var initDisSupportCount = -1


    val actorItems = mutableStateListOf<ActorInfo>()
    val addedReviewIds = mutableSetOf<String>()
    val expertAppraisalList = mutableStateListOf<ExpertAppraisalItem>()
    val stateTopCommentsList = mutableStateListOf<CommentDisplayItem>()
    val seriesWorks = mutableStateListOf<SeriesWorkItem>()

    init {
        viewModelScope.launch {
            stateUserId.longValue = AccountManager.getUserInfo()?.userId ?: 0L
            myUserIdentity.intValue = AccountManager.getUserInfo()?.identifyType ?: 0
        }
    }

    /**
     * Drops each thread whose own reviewId is blocked and removes blocked replies from the rest.
     * The replies are removed in place, so the caller's CommentEntity objects change too, and only
     * when reply is a MutableList. With an empty block set the same list is returned unchanged.
     */
    internal fun filterBlockedCommentThreads(
        comments: List<CommentEntity>,
        blockedReviewIds: Set<String>
    ): List<CommentEntity> {
        if (blockedReviewIds.isEmpty()) {
            return comments
        }
        return comments.mapNotNull { thread ->
            if (blockedReviewIds.contains(thread.reviewId)) {
                null
            } else {
                thread.apply {
                    (reply as? MutableList<CommentReplyEntity>)?.removeAll { reply ->
                        blockedReviewIds.contains(reply.reviewId)
                    }
                }
            }
        }
    }

    internal fun requestSeriesWorks(seriesDramaId: String?, detailOneId: String?) {
        // A null or non-numeric id, for example "abc", gives null, which empties seriesWorks and
        // sends no request.
        val seriesId = seriesDramaId?.toLongOrNull()
        if (seriesId == null) {
            seriesWorks.clear()
            return
        }

        viewModelScope.launch {
            dramaRepository
                .observeSeriesDramaList(seriesId)
                .catch { SeriesWorksErrorHandler(this@DramaDetailActViewModel).handle(this, it) }
                .collect(SeriesWorksCollector(this@DramaDetailActViewModel, detailOneId))
        }
    }

    /**
     * Uses the identity loaded in the init block, which is 0 until that coroutine has run, so this
     * is false at first.
     */
    fun isAdministrator(): Boolean {
        return isAdministrator(myUserIdentity.intValue)
    }

    fun isAdministrator(integer: Int?): Boolean {
        // Only the value 1 returns true; null and any other number return false.
        return integer != null && integer == 1
    }

    var stateRequestLoading: Boolean
        get() = requestLoadingState.value
        set(value) {
            requestLoadingState.value = value
        }

    var stateRequestLoadingRecommend: Boolean
        get() = requestLoadingRecommendState.value
        set(value) {
            requestLoadingRecommendState.value = value
        }

    var isLoadLoading: Boolean
        get() = loadLoadingState.value
        set(value) {
            loadLoadingState.value = value
        }

    var isLoadDone: Boolean
        get() = loadDoneState.value
        set(value) {
            loadDoneState.value = value
        }

    var isLoadError: Boolean
        get() = loadErrorState.value
        set(value) {
            loadErrorState.value = value
        }

    var stateSelriTroExpanded: Boolean
        get() = selriTroExpandedState.value
        set(value) {
            selriTroExpandedState.value = value
        }

    var stateVideoDetail: ShortPlayCommentDetailVO?
        get() = videoDetailState.value
        set(value) {
            videoDetailState.value = value
        }

    var showMoreCommentBtn: Boolean
        get() = showMoreCommentBtnState.value
        set(value) {
            showMoreCommentBtnState.value = value
        }

    var stateHasCommit: Boolean
        get() = hasCommitState.value
        set(value) {
            hasCommitState.value = value
        }

    var stateCollectVersion: Int
        get() = collectVersionState.intValue
        set(value) {
            collectVersionState.intValue = value
        }

    var stateSupportCount: Int
        get() = supportCountState.intValue
        set(value) {
            supportCountState.intValue = value
        }

    var stateCommentsCount: Int
        get() = commentsCountState.intValue
        set(value) {
            commentsCountState.intValue = value
        }

    var stateDisSupportCount: Int
        get() = disSupportCountState.intValue
        set(value) {
            disSupportCountState.intValue = value
        }

    var stateFirstPageTopCommentCount: Int
        get() = firstPageTopCommentCountState.intValue
        set(value) {
            firstPageTopCommentCountState.intValue = value
        }

    fun followActor(
        context: Context,
        actor: ActorInfo,
        follow: Boolean,
        fromTrending: Boolean?,
    ) {
        // Nothing to change when the actor's follow state already matches the request, so no
        // request, event or toast follows.
        if (actor.isFans == follow) {
            return
        }
        // A null actorId ends the call before any request is sent.
        val actorId = actor.actorId?.toLong() ?: return
        viewModelScope.launch {
            // Failures are dropped by the empty catch, so a failed request shows no toast and
            // changes nothing.
            actorRepository.follow(actorId, follow).catch { }.collect {
                // Only a positive result counts as success; the activity's updateFollowActor
                // applies the new state to actorItems through the event.
                if (it <= 0) return@collect
                EventBus.getDefault().post(EventFollowActor(actorId, follow))
                AccountManager.updateFollowCount(follow)
                toastChannel.send(ActorEvent.ActorStateMessage(if (follow) "关注成功" else "已取消关注"))
                // A null or false fromTrending records the page as "detail", and true takes the
                // page from the last recorded page info.
                OneTrackAnalytics.track("actor_follow", mutableMapOf<String, Any?>(
                    "page" to if (fromTrending == true) OneTrackAnalytics.lastPageInfo()?.get("page") else "detail",
                    "click_type" to if (follow) "follow" else "unfollow",
                    "actor_name" to actor.name, "actor_id" to actor.actorId, "card_id" to "content_intro"
                ))
            }
        }
    }

    fun init(oneId: String) {
        mOneId = oneId
        loadData()
        requestRecommendVideoList()
    }

    fun loadData() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        // Skips the load when offline or when a load is already running; the flag is reset on
        // success and in catch.
        if (!isNetworkConnectedState.value || stateRequestLoading) {
            return
        }
        stateRequestLoading = true

        viewModelScope.launch {
            dramaRepository
                .observeDramaDetail(mOneId)
                .catch { stateRequestLoading = false }
                .collect { data ->
                    val detail = data.shortVideoDetail
                    stateVideoDetail = detail
                    // The lists are cleared before they are refilled, so a reload replaces entries
                    // and does not add duplicates.
                    actorItems.clear()
                    actorItems.addAll(detail.actorItems.orEmpty())
                    expertAppraisalList.clear()
                    expertAppraisalList.addAll(data.appraisalList)
                    data.commentData?.let { comments ->
                        stateCommentsCount = comments.count
                        stateSupportCount = comments.supportCount
                        stateDisSupportCount = comments.disSupportCount
                        // Example: the first load gives 5, so initSupportCount becomes 5; a later
                        // reload that gives 6 updates stateSupportCount to 6 but leaves
                        // initSupportCount at 5.
                        if (initSupportCount < 0) initSupportCount = comments.supportCount
                        if (initDisSupportCount < 0) initDisSupportCount = comments.disSupportCount
                        stateHasCommit = comments.hasCommit
                        // The page shows the first three appraisals; the rest are behind "more".
                        val firstPage = comments.allComments.orEmpty()
                        // Example: five comments make the count 5, show three of them and set
                        // showMoreCommentBtn; exactly three comments set it to false.
                        stateFirstPageTopCommentCount = firstPage.size
                        stateTopCommentsList.clear()
                        stateTopCommentsList.addAll(firstPage.take(3).map { CommentDisplayItem.Comment(it) })
                        showMoreCommentBtn = firstPage.size > 3
                    }
                    // Series works are requested only after a detail arrives, because their ids
                    // come from that detail.
                    requestSeriesWorks(detail.seriesDramaId, detail.oneId)
                    stateRequestLoading = false
                }
        }
    }

    fun requestRecommendVideoList() {
        Log.d(TAG, "requestRecommendVideoList")
        // Returns while a first-page request is running, so a second call in that time does
        // nothing.
        if (stateRequestLoadingRecommend) {
            return
        }
        // The list restarts at page 1 and is cleared before the request, so it stays empty if the
        // request fails.
        page = 1
        items.clear()
        viewModelScope.launch {
            stateRequestLoadingRecommend = true
            dramaRepository
                .observeDetailRecommend(mOneId, page, pageSize)
                .catch {
                    // On failure the flag is reset, so a later call can try again.
                    it.printStackTrace()
                    stateRequestLoadingRecommend = false
                }
                .collect { resp ->
                    items.addAll(resp)
                    stateRequestLoadingRecommend = false
                }
        }
    }

    fun loadMore() {
        Log.d(TAG, "requestRecommendVideoList")
        // Only one load-more request runs at a time, and calls made while one runs are ignored.
        if (isLoadLoading) {
            return
        }
        // The page is advanced before the request and stepped back when it fails, so a failed
        // page is requested again.
        page++
        isLoadError = false
        viewModelScope.launch {
            isLoadLoading = true
            dramaRepository
                .observeDetailRecommend(mOneId, page, pageSize)
                .catch {
                    RecommendErrorHandler(this@DramaDetailActViewModel).handle(this, it)
                    // Example: page 2 goes to 3 and the request fails, so page drops back to 2 and
                    // the next loadMore asks for 3 again.
                    page--
                    isLoadError = true
                    isLoadLoading = false
                }
                .collect {
                    items.addAll(it)
                    // A short page marks the end; with pageSize 10, seven items set isLoadDone,
                    // and ten leave it false.
                    isLoadDone = it.size < pageSize
                    isLoadLoading = false
                }
        }
    }

    /**
     * Shared by requestRecommendVideoList, which resets it, and loadMore, which appends to it.
     */
    val items = mutableStateListOf<HomeListV2Item>()

    /**
     * Tracks the last page asked for; requestRecommendVideoList puts it back to 1.
     */
    var page = 1
    val pageSize = 10

    fun addScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.add(listener)
        }
    }

    /**
     * Each listener gets its own coroutine in viewModelScope, and the lock keeps the list from
     * changing while they are being started.
     */
    fun onScrollIdle(exposedList: List<Int>) {
        synchronized(lock) {
            scrollIdleListeners.forEach { action ->
                viewModelScope.launch { action(exposedList) }
            }
        }
    }

    fun removeAllScrollIdleListener() {
        synchronized(lock) {
            exposedPosition.clear()
            scrollIdleListeners.clear()
        }
    }

    /**
     * Removal uses equals, so only the same lambda instance that was added is removed.
     */
    fun removeScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.remove(listener)
        }
    }


    fun supportComment(context: Context, reviewId: String, like: Boolean, result: (Boolean) -> Unit) {
        // The work runs in viewModelScope, so it is cancelled when this ViewModel is cleared.
        viewModelScope.launch { LoginThenSupportCoroutine(context, this@DramaDetailActViewModel, reviewId, like, result)() }
    }

    fun trackCommentExpose(
        reviewId: String,
        isReply: Boolean,
        content: String?,
        identifyType: Int?,
        isListType: Int,
        trackParams: Map<String, Any?>? = null,
    ) {
        // Nothing more happens unless ReviewVoteCache.addReviewId returns true for this reviewId.
        val addResult = ReviewVoteCache.addReviewId(reviewId)
        if (!addResult) {
            return
        }

        viewModelScope.launch {
        }
    }
}
