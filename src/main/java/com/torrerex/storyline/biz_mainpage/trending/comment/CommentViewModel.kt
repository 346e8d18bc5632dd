/*
 * Keeps the state of one episode's comment sheet as a single ordered Compose list of display rows:
 * top-level comments, the reply rows that follow each of them, at most one topic vote card and an
 * optional evaluate prompt. Repository flows feed pages into appendComments and prependComments,
 * which use addedReviewIds to skip rows already inserted. Expand, close, add, remove and hide
 * calls then edit that list in place, and refreshTopicItem moves the topic card back to its place
 * after each edit. Each reply row has a visibility flag, and an isExpand flag on the last shown
 * reply marks where "show more" appears. Likes and dislikes tried while logged out are stored and
 * replayed by a login listener that init registers and onCleared removes.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.CommentTopicInfo
import com.torrerex.storyline.base_data.video.entity.CommentTopicOption
import com.torrerex.storyline.base_data.video.entity.DislikeCommentRequestData
import com.torrerex.storyline.base_data.video.entity.SupportCommentRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import config.RemoteConfig
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import login.LoginSource
import app.comment.CommentRepository
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.comment.CommentReportManager
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.CommentRespData
import com.torrerex.storyline.base_data.video.entity.CommentReplayRespData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * oneId and episodeId go into every repository call and into the EventComment that is posted
 * whenever the count changes. A non-empty reviewId is passed to the first page request, and it
 * also stops appendComments from inserting the evaluate prompt.
 */
class CommentViewModel(
    internal val repository: CommentRepository = CommentRepository(),
    val oneId: String,
    val episodeId: String,
    val reviewId: String? = null
) : ViewModel() {

    companion object

    /**
     * Page size for the first, next and previous comment requests; reply pages use their own
     * literal size of 10.
     */
    private val pageSize = 10

    /** Cursor of newer comments (previous page) */
    internal var latestId: String? = null
    /** Cursor of older comments (next page) */
    internal var oldestId: String? = null

    /**
     * Backing Compose states for hasPrevious and hasNext, so the UI recomposes when paging ends;
     * stateLoadDone and statePreviousLoadDone are their negations.
     */
    private val hasPreviousState = mutableStateOf(false)
    private val hasNextState = mutableStateOf(false)

    var position = 0
    var offset = 0

    /**
     * Set before the first page request so that a second requestCommentList call is ignored; the
     * failure path here clears it again.
     */
    private val requestLoadingState = mutableStateOf(false)
    private val loadNextLoadingState = mutableStateOf(false)
    private val loadPreviousLoadingState = mutableStateOf(false)
    /**
     * Exposed as statePrependComment; commitPrependComments clears it, and so does a failed
     * previous-page request.
     */
    private val prependCommentState = mutableStateOf(false)
    /**
     * Older-page results wait here until commitPrependComments inserts them at the top and empties
     * the list.
     */
    internal var pendingPrependComments: List<CommentEntity> = emptyList()
    /**
     * Counts comments and replies together. addComment adds one per call; removing a top-level
     * comment subtracts it plus all of its reply rows, and the result is clamped at zero.
     */
    private val commentsCountState = mutableIntStateOf(0)
    /**
     * Set to true whenever a new top-level comment is inserted near the top of the list.
     */
    private val addCommentToScrollState = mutableStateOf(false)
    /**
     * Every reply row directly follows its comment row, and the reply rows of one comment are
     * contiguous. expandComment, closeComment and the topic placement all work out positions from
     * index ranges, so they depend on this layout.
     */
    private val displayItems = mutableStateListOf<CommentDisplayItem>()
    /**
     * Set.add returns false for an id already seen, so each comment_expose event fires at most
     * once per reviewId for the life of this instance.
     */
    private val exposedReviewIds = mutableSetOf<String>()
    private val topicInfoState = mutableStateOf<CommentTopicInfo?>(null)

    /** 用于 `content_item_comment_read` 的屏幕方向 */
    var commentReadScreenStatus: String = "Portrait"

    /**
     * Merged last into every analytics map, so its keys override built-in keys such as "page" or
     * "item_chapter".
     */
    var mParams: Map<String, Any>? = null
        private set
    var mChapter: Int = 0
        private set
    var mPosition: Int = 0
        private set
    /**
     * Set when the sheet opens before any rows exist, so the read event can be sent later.
     */
    internal var pendingReadTracking: Boolean = false
    /**
     * A choice made locally takes precedence over topic.choice in refreshTopicItem,
     * currentTopicChoiceForComment and voteTopic.
     */
    private val userChoiceState = mutableStateOf<Int?>(null)
    private val topicVoteAdjustedState = mutableStateOf(false)
    /** 置顶区评论 reviewId */
    internal var topReviewIds: Set<String> = emptySet()
    /** 与 [topicInfoState.position] 1～3 对应：全部评论列表中按序的评论 reviewId（定位用） */
    private var topicAnchorIds: List<String> = emptyList()
    /** 为 true 时话题固定排在末尾 */
    private var topicAtEnd: Boolean = false
    /** 二级回复分页页码（key: 一级评论 reviewId） */
    private val replyPageNumbers = mutableMapOf<String, Int>()
    /**
     * Keyed by the top-level reviewId. true means no more reply pages will be requested for that
     * thread, and a missing entry counts as false.
     */
    private val replyLoadedFlags = mutableMapOf<String, Boolean>()

    /**
     * Holds 0 while no user is logged in. The login listener updates it.
     */
    val myUserIdState: MutableLongState = mutableLongStateOf(0L)
    private val myUserIdentityState = mutableIntStateOf(0)
    private val highlightIndexState = mutableIntStateOf(0)
    private val highlightStatusState = mutableIntStateOf(0)

    /**
     * A like or dislike tried while logged out is saved in these fields until login. Each request
     * clears the other kind's fields, so only one pending action exists at a time.
     */
    private var pendingSupportContext: Context? = null
    private var pendingSupportReviewId: String? = null
    private var pendingSupportUserId: Long? = null
    private var pendingSupportValue: Boolean? = null
    private var pendingSupportResult: ((Boolean) -> Unit)? = null
    private var pendingDislikeContext: Context? = null
    private var pendingDislikeReviewId: String? = null
    private var pendingDislikeUserId: Long? = null
    private var pendingDislikeValue: Boolean? = null
    private var pendingDislikeResult: ((Boolean) -> Unit)? = null

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used to push back the next time the evaluate
     * prompt may appear.
     */
    private val oneDayMillis = 24 * 60 * 60 * 1000L
    /**
     * The comment slot before which the evaluate prompt is inserted. It comes from remote config,
     * default 4, and is read once per instance because it is lazy.
     */
    internal val mEvaluateIndex: Long by lazy {
        RemoteConfig.getLong("comment_evaluate_index", 4L)
    }

    /**
     * The getter always reads from SettingUtils, and the setter writes to it. The effective value
     * is therefore whatever is stored under that key, which every instance shares.
     */
    internal var mLastEvaluateShowTime: Long = 0L
        get() = SettingUtils.getLong("last_evaluate_show_time", 0L)
        private set(value) {
            field = value
            SettingUtils.put("last_evaluate_show_time", value)
        }
    /**
     * Set by selectEvaluate, so that closeEvaluate does not add its one-day delay on top of the
     * longer delay already applied.
     */
    private var evaluateChosen = false
    private val evaluateSelectedState = mutableStateOf(false)
    var isEvaluateSelected by evaluateSelectedState

    private var loginStateListener: AccountManager.OnLoginStateChanged? = null

    init {
        val userInfo = AccountManager.getUserInfoWithBlock()
        myUserIdState.longValue = userInfo?.userId ?: 0L
        myUserIdentityState.intValue = userInfo?.identifyType ?: 0
        // On login, replays the stored like or dislike. On logout, only the id and identity states
        // are reset.
        val listener = object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                myUserIdState.longValue = userInfo?.userId ?: 0L
                myUserIdentityState.intValue = userInfo?.identifyType ?: 0
                if (userInfo != null) {
                    if (pendingSupportContext != null) {
                        // Each "?: return" leaves onChanged completely. If any pending like field
                        // is null, the dislike check below is skipped as well.
                        val ctx = pendingSupportContext ?: return
                        val comId = pendingSupportReviewId ?: return
                        val supported = pendingSupportValue ?: return
                        val uid = pendingSupportUserId ?: return
                        val onResult = pendingSupportResult ?: return
                        // supportComment checks login again; now that it passes, it clears the
                        // pending fields, so the replay runs once.
                        supportComment(ctx, comId, supported, uid, onResult)
                    }
                    if (pendingDislikeContext != null) {
                        val ctx = pendingDislikeContext
                        val comId = pendingDislikeReviewId
                        val dislike = pendingDislikeValue
                        val uid = pendingDislikeUserId
                        val onResult = pendingDislikeResult
                        if (ctx != null && comId != null && dislike != null && uid != null && onResult != null) {
                            dislikeComment(ctx, comId, dislike, uid, onResult)
                        }
                    }
                }
            }
        }
        loginStateListener = listener
        // Removed again in onCleared, so the singleton does not keep a reference to this instance.
        AccountManager.registerLoginStateChanged(listener)
    }

    /**
     * Every comment and reply reviewId ever inserted, used by append, prepend and reply loading to
     * skip duplicates. Removing a row does not take its id out of this set.
     */
    val addedReviewIds: MutableSet<String> = LinkedHashSet()

    var hasNext by hasNextState
    var hasPrevious by hasPreviousState

    var stateLoadNextLoading by loadNextLoadingState
    var stateLoadPreviousLoading by loadPreviousLoadingState
    var statePrependComment by prependCommentState
    /**
     * true once the server has reported that no older page exists.
     */
    val stateLoadDone: Boolean
        get() = hasNext.not()
    var stateRequestLoading by requestLoadingState
    val statePreviousLoadDone: Boolean
        get() = hasPrevious.not()
    var stateCommentsCount by commentsCountState
    var addCommentToScroll by addCommentToScrollState
    var mHighlightCommentIndex by highlightIndexState
    var mHighlightCommentStatus by highlightStatusState

    /**
     * The live list itself, not a copy; callers that change it change the displayed rows.
     */
    val stateDisplayComments: SnapshotStateList<CommentDisplayItem>
        get() = displayItems
    val myUserIdentity: MutableIntState
        get() = myUserIdentityState
    internal var stateTopicInfo by topicInfoState
    /**
     * Empty when no topic card is present.
     */
    val topicOptionList: List<CommentTopicOption>
        get() = stateTopicInfo?.optionList ?: emptyList()
    internal var stateTopicVoteAdjustedLocally by topicVoteAdjustedState
    internal var stateUserChoice by userChoiceState

    /**
     * Saves the item params and position that every analytics event below attaches.
     */
    fun attachParams(params: Map<String, Any>?, chapter: Int, position: Int) {
        this.mParams = params
        this.mChapter = chapter
        this.mPosition = position
    }

    /**
     * With rows already present, the read event is sent at once; otherwise it is only marked as
     * pending.
     */
    fun onCommentScreenOpenedForReadTracking() {
        if (displayItems.isNotEmpty()) {
            trackContentItemCommentRead(hasTopic = stateTopicInfo != null)
        } else {
            pendingReadTracking = true
        }
    }

    /**
     * Two modes. With a null reply it performs the first expand of a comment's thread. With a
     * reply it performs "show more" from that reply, first loading further reply pages when fewer
     * than ten rows follow it. expandIndex and closeIndex are the first and last reply rows of
     * this comment.
     */
    fun expandComment(commentEntity: CommentEntity, commentReplyEntity: CommentReplyEntity?) {
        val expandIndex =
            displayItems.indexOfFirst { item ->
                item is CommentDisplayItem.Reply && item.comment == commentEntity
            }
        val closeIndex =
            displayItems.indexOfLast { item ->
                item is CommentDisplayItem.Reply && item.comment == commentEntity
            }
        // A comment with no reply rows has nothing to reveal.
        if (expandIndex < 0 || closeIndex < 0) {
            return
        }

        if (null == commentReplyEntity) {
            // 展开时显示置顶回复及其后最多三条回复
            commentEntity.isExpand.value = true
            // A pinned first reply is shown on its own, and the three-reply window starts after
            // it. Example: expandIndex 5 pinned, closeIndex 9 gives firstVisible 6 and lastVisible
            // min(8, 9) = 8. Rows 5–8 become visible, and row 8 carries the show-more marker.
            val firstItem = displayItems[expandIndex] as CommentDisplayItem.Reply
            val pinned = firstItem.reply.top
            val firstVisible =
                if (pinned) {
                    firstItem.visibility.value = true
                    expandIndex + 1
                } else {
                    expandIndex
                }

            // When the pinned reply is the only row, firstVisible exceeds closeIndex, and only the
            // pinned reply is revealed.
            if (firstVisible <= closeIndex) {
                val showCount = 3
                val lastVisible = (firstVisible + showCount - 1).coerceAtMost(closeIndex)
                for (i in firstVisible..lastVisible) {
                    (displayItems[i] as CommentDisplayItem.Reply).visibility.value = true
                }
                (displayItems[lastVisible] as CommentDisplayItem.Reply).reply.isExpand.value = true
                refreshTopicItem()
            }
            return
        }

        val index =
            displayItems.indexOfFirst { item ->
                item is CommentDisplayItem.Reply &&
                    item.comment == commentEntity &&
                    item.reply == commentReplyEntity
            }
        if (index < 0) {
            return
        }
        // Counts the rows that follow the tapped reply in this thread. Example: tapped index 8
        // with closeIndex 8 gives 0.
        val displayedCount = closeIndex - index
        // With no stored page, the next request asks for page 2.
        val loadPage = replyPageNumbers[commentEntity.reviewId] ?: 1
        val fullReplyLoaded = replyLoadedFlags[commentEntity.reviewId] ?: false
        /** 回复较少时：短暂 loading 后标记已加载并重新展开 */
        if (commentEntity.countState.value < 10 && !fullReplyLoaded) {
            (displayItems[index] as CommentDisplayItem.Reply).reply.isLoading.value =
                true
            viewModelScope.launch {
                delay(500)
                replyLoadedFlags[commentEntity.reviewId] = true
                expandComment(commentEntity, commentReplyEntity)
            }
            return
        }
        // Fewer than ten rows follow the tap and pages remain, so the next reply page is fetched
        // before anything is revealed.
        if (displayedCount < 10 && !fullReplyLoaded) {
            (displayItems[index] as CommentDisplayItem.Reply).reply.isLoading.value =
                true
            viewModelScope.launch {
                repository
                    .getReplyList(oneId, episodeId, commentEntity.reviewId, loadPage + 1, 10)
                    .catch {
                        // The reply is looked up again because the list may have changed during
                        // the request. Its spinner is stopped and its show-more marker restored,
                        // so the user can tap again.
                        val replyIndex =
                            displayItems.indexOfFirst { item ->
                                item is CommentDisplayItem.Reply &&
                                    item.comment == commentEntity &&
                                    item.reply == commentReplyEntity
                            }
                        if (replyIndex >= 0) {
                            (displayItems[replyIndex] as CommentDisplayItem.Reply).reply.isLoading.value =
                                false
                            (displayItems[replyIndex] as CommentDisplayItem.Reply).reply.isExpand.value =
                                true
                        }
                    }.collect {
                        val list = it.replies ?: emptyList()
                        if (list.isNotEmpty()) {
                            // The page number only moves forward when the page held replies. An
                            // empty page marks the thread done.
                            replyPageNumbers[commentEntity.reviewId] = loadPage + 1
                        }
                        // The thread counts as fully loaded once the server reports no more, or
                        // when it returns an empty page.
                        if (!it.hasMore || list.isEmpty()) {
                            replyLoadedFlags[commentEntity.reviewId] = true
                        }
                        val newItems = mutableListOf<CommentDisplayItem>()
                        // New rows are added hidden (visibility false); the recursive call below
                        // decides how many of them to show.
                        list.forEach { reply ->
                            if (!addedReviewIds.contains(reply.reviewId)) {
                                addedReviewIds.add(reply.reviewId)
                                newItems.add(CommentDisplayItem.Reply(commentEntity, reply, mutableStateOf(false)))
                            }
                        }
                        // Inserts after the thread end found before the request. The index is
                        // clamped to the current size in case rows were removed meanwhile.
                        displayItems.addAll((closeIndex + 1).coerceAtMost(displayItems.size), newItems)
                        // Runs the same decision again with the extra rows. It keeps fetching
                        // until at least ten rows follow the tap or the thread is marked loaded.
                        expandComment(commentEntity, commentReplyEntity)
                    }
            }
            return
        }
        (displayItems[index] as CommentDisplayItem.Reply).reply.isLoading.value =
            false
        (displayItems[index] as CommentDisplayItem.Reply).reply.isExpand.value =
            false
        // Reveals up to ten rows starting at the tapped reply. Example: index 8 with closeIndex 20
        // shows rows 8–17, and row 17 gets the marker. With closeIndex 12, rows 8–12 are shown and
        // row 12 gets it.
        val lastVisible = index + 9
        if (lastVisible < closeIndex) {
            for (after in index..lastVisible) {
                (displayItems[after] as CommentDisplayItem.Reply).visibility.value = true
            }
            (displayItems[lastVisible] as CommentDisplayItem.Reply).reply.isExpand.value =
                true
        } else {
            for (after in index..closeIndex) {
                (displayItems[after] as CommentDisplayItem.Reply).visibility.value = true
            }
            (displayItems[closeIndex] as CommentDisplayItem.Reply).reply.isExpand.value =
                true
        }
        // Row indices have moved, so the topic card is placed again.
        refreshTopicItem()
    }

    /**
     * Undoes one "show more" step and returns the index the caller should scroll to. The reply
     * must be present in the list, because endIndex is used as an index directly.
     */
    fun closeComment(
        commentEntity: CommentEntity,
        commentReplyEntity: CommentReplyEntity
    ): Int {
        val startIndex =
            displayItems.indexOfFirst { item ->
                item is CommentDisplayItem.Reply && item.comment == commentEntity
            }
        val endIndex =
            displayItems.indexOfFirst { item ->
                item is CommentDisplayItem.Reply &&
                    item.comment == commentEntity &&
                    item.reply == commentReplyEntity
            }
        (displayItems[endIndex] as CommentDisplayItem.Reply).reply.isExpand.value = false
        // Example: startIndex 5 and endIndex 25 give firstVisible 16, which is greater than 5.
        // Rows 16–25 are hidden, row 15 takes the marker, and 15 is returned. Otherwise the whole
        // thread is hidden, the comment is collapsed and startIndex − 1 is returned.
        val firstVisible = endIndex - 9
        if (firstVisible > startIndex) {
            for (i in firstVisible..endIndex) {
                (displayItems[i] as CommentDisplayItem.Reply).visibility.value = false
            }
            (displayItems[endIndex - 10] as CommentDisplayItem.Reply).reply.isExpand.value = true
            return endIndex - 10
        } else {
            if (startIndex <= endIndex) {
                for (i in startIndex..endIndex) {
                    (displayItems[i] as CommentDisplayItem.Reply).visibility.value = false
                }
            }
            // Walks back from the first reply row to the comment row that owns it, and clears that
            // comment's expanded flag.
            for (i in (startIndex - 1) downTo 0) {
                val first = displayItems[i]
                if (first is CommentDisplayItem.Comment) {
                    first.comment.isExpand.value = false
                    break
                }
            }
        }
        return startIndex - 1
    }

    /**
     * The callback gets "" when the request fails and the repository's string when it succeeds.
     * collectDeleteResult below uses the opposite convention.
     */
    fun delComment(
        reviewId: String,
        result: (String) -> Unit
    ) {
        viewModelScope.launch {
            repository
                .deleteComment(episodeId, reviewId)
                .catch {
                    result("")
                }.collect {
                    result(it)
                }
        }
    }

    /**
     * Offline calls fail at once. When logged out, the arguments are stored and login starts; the
     * callback then runs only when the login listener replays the request.
     */
    fun supportComment(context: Context, reviewId: String, support: Boolean, userId: Long, result: (Boolean)->Unit) {
        if (!NetworkUtils.isConnected()) {
            result(false)
            return
        }
        viewModelScope.launch {
            if (!AccountManager.isLogin()) {
                pendingSupportContext = context
                pendingSupportReviewId = reviewId
                pendingSupportValue = support
                pendingSupportResult = result
                pendingSupportUserId = userId
                pendingDislikeContext = null
                pendingDislikeReviewId = null
                pendingDislikeValue = null
                pendingDislikeResult = null
                pendingDislikeUserId = null
                AccountManager.login(context, loginSource = LoginSource.LIKE)
                return@launch
            }
            pendingSupportContext = null
            pendingSupportReviewId = null
            pendingSupportValue = null
            pendingSupportResult = null
            pendingSupportUserId = null
            // The request carries the current user's id (0 if there is none) next to the userId
            // argument.
            val data = SupportCommentRequestData(
                episodeId,
                reviewId,
                AccountManager.getUserInfo()?.userId ?: 0L,
                support,
                userId
            )
            repository.supportComment(data)
                .catch { }
                .collect {}
            // Runs after the flow completes. Because catch swallows errors, the callback reports
            // true even when the request failed.
            result(true)
        }
    }

    /**
     * Works the same way as supportComment, and likewise clears any pending like when it stores
     * itself.
     */
    fun dislikeComment(context: Context, reviewId: String, dislike: Boolean, userId: Long, result: (Boolean)->Unit) {
        if (!NetworkUtils.isConnected()) {
            result(false)
            return
        }
        viewModelScope.launch {
            if (!AccountManager.isLogin()) {
                pendingDislikeContext = context
                pendingDislikeReviewId = reviewId
                pendingDislikeValue = dislike
                pendingDislikeResult = result
                pendingDislikeUserId = userId
                pendingSupportContext = null
                pendingSupportReviewId = null
                pendingSupportValue = null
                pendingSupportResult = null
                pendingSupportUserId = null
                AccountManager.login(context, loginSource = LoginSource.LIKE)
                return@launch
            }
            pendingDislikeContext = null
            pendingDislikeReviewId = null
            pendingDislikeValue = null
            pendingDislikeResult = null
            pendingDislikeUserId = null
            val data = DislikeCommentRequestData(
                episodeId,
                reviewId,
                AccountManager.getUserInfo()?.userId ?: 0L,
                dislike,
                userId
            )
            repository.dislikeComment(data)
                .catch { }
                .collect {}
            result(true)
        }
    }

    /**
     * The callback gets false on error and true once for each value emitted.
     */
    fun featuredComment(reviewId: String, featured: Boolean, userId: Long, result: (Boolean) -> Unit) {
        viewModelScope.launch {
            repository.featuredComment(episodeId, reviewId, featured, userId)
                .catch {
                    result(false)
                }
                .collect { result(true) }
        }
    }

    /**
     * The episodeId parameter shadows the property, so a report can target an episode other than
     * this one. A failure shows the exception message before the callback runs.
     */
    fun commentReport(context: Context, episodeId: String, reviewId: String, reason: String, callback: () -> Unit) {
        viewModelScope.launch {
            repository.reportComment(episodeId, reviewId, reason)
                .catch {
                    android.widget.Toast.makeText(context, it.message, android.widget.Toast.LENGTH_SHORT).show()
                    callback()
                }
                .collect {
                    callback()
                }
        }
    }

    /**
     * Maps an option colour to "red", "blue" or "". Red markers are checked first. Otherwise the
     * colour is parsed and its red and blue channels are compared. Examples: "#FF5656" gives red
     * by marker, "#1020F0" gives blue because 240 > 16, and "#00FF00" or an unparsable string
     * gives "".
     */
    private fun resolveVoteContentType(optionColor: String?): String {
        val c = optionColor?.trim()?.lowercase().orEmpty()
        if (c.isEmpty()) {
            return ""
        }
        val redMarkers = listOf("ff5656", "fa382e", "e30026", "red")
        if (redMarkers.any { c.contains(it) }) return "red"
        val blueMarkers = listOf("287eff", "3482ff", "4080ff", "blue")
        if (blueMarkers.any { c.contains(it) }) return "blue"
        val parsed =
            runCatching { Color.parseColor(c) }
                .getOrNull()
        if (parsed != null) {
            val r = Color.red(parsed)
            val b = Color.blue(parsed)
            when {
                b > r -> return "blue"
                r > b -> return "red"
            }
        }
        return ""
    }

    /** 上报评论区精读事件 */
    internal fun trackContentItemCommentRead(hasTopic: Boolean) {
        viewModelScope.launch {
            val last = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "content_item_comment_read",
                mutableMapOf<String, Any?>(
                    "page" to last?.get("page"),
                    "from_page" to last?.get("from_page"),
                    "item_chapter" to mChapter,
                    "item_position" to mPosition,
                    "comment_area_type" to "normal_comment",
                    "screen_status" to commentReadScreenStatus
                ).apply {
                    if (hasTopic) {
                        put("card_id", "comment_vote")
                    }
                    // Added after the built-in keys, so the attached params win on any clash.
                    mParams?.let { putAll(it) }
                }
            )
        }
    }

    /**
     * Removes every topic row, then inserts at most one. No topic, or a position outside 1..3 when
     * not pinned to the end, leaves no card. Example: anchors [a, b] with position 2 puts the card
     * before comment b. Position 3 puts it after b's last reply. No anchors puts it after the last
     * pinned thread, or at the end.
     */
    internal fun refreshTopicItem() {
        displayItems.removeAll { it is CommentDisplayItem.Topic }
        val topic = stateTopicInfo ?: return
        // A local choice overrides the server's choice.
        val choice = stateUserChoice ?: topic.choice
        val item = CommentDisplayItem.Topic(topic, choice, stateTopicVoteAdjustedLocally)
        if (topicAtEnd) {
            displayItems.add(item)
            return
        }
        val p = topic.position
        if (p !in 1..3) return

        val insertIndex =
            when {
                topicAnchorIds.isEmpty() -> indexAfterLastTopThreadOrEnd()
                p <= topicAnchorIds.size -> {
                    val anchorId = topicAnchorIds[p - 1]
                    displayItems.indexOfFirst { item ->
                        item is CommentDisplayItem.Comment && item.comment.reviewId == anchorId
                    }.takeIf { it >= 0 } ?: indexAfterLastTopThreadOrEnd()
                }
                else -> indexAfterThreadOfMainReview(topicAnchorIds.last())
            }
        displayItems.add(insertIndex.coerceAtMost(displayItems.size), item)
    }

    /**
     * Pinned (top) threads come first, so with no anchors the card goes right after the last of
     * them.
     */
    private fun indexAfterLastTopThreadOrEnd(): Int {
        if (topReviewIds.isEmpty()) return displayItems.size
        val lastTopIndex =
            displayItems.indices.indexOfLast { i ->
                val item = displayItems[i]
                item is CommentDisplayItem.Comment && topReviewIds.contains(item.comment.reviewId)
            }
        if (lastTopIndex < 0) return displayItems.size
        val mainId = (displayItems[lastTopIndex] as CommentDisplayItem.Comment).comment.reviewId
        return indexAfterThreadOfMainReview(mainId)
    }

    /**
     * Finds the last row belonging to the thread, whether the comment itself or one of its
     * replies, and returns the slot after it. An unknown id gives the list end.
     */
    private fun indexAfterThreadOfMainReview(mainReviewId: String): Int {
        val lastReplyIndex =
            displayItems.indices.indexOfLast { i ->
                val item = displayItems[i]
                when (item) {
                    is CommentDisplayItem.Comment -> item.comment.reviewId == mainReviewId
                    is CommentDisplayItem.Reply -> item.comment.reviewId == mainReviewId
                    else -> false
                }
            }
        return if (lastReplyIndex >= 0) lastReplyIndex + 1 else displayItems.size
    }

    /**
     * Returns the effective choice when it is positive, otherwise 0; a null choice also gives 0.
     */
    fun currentTopicChoiceForComment(): Int {
        val choice = stateUserChoice ?: stateTopicInfo?.choice
        return if ((choice ?: 0) > 0) choice!! else 0
    }

    fun isAdministrator(): Boolean {
        return isAdministrator(myUserIdentityState.intValue)
    }

    /**
     * Only identity type 1 counts as administrator; null does not.
     */
    fun isAdministrator(userType: Int?): Boolean {
        return userType != null && userType == 1
    }

    /**
     * choice is 1-based and picks optionList[choice − 1]; out of range, the colour is null and
     * vote_content_type is "". The click event is tracked before any checks, so rejected taps are
     * recorded too.
     */
    fun voteTopic(
        context: Context,
        choice: Int,
        onResult: (Boolean) -> Unit
    ) {
        val topic = stateTopicInfo
        if (topic == null) {
            onResult(false)
            return
        }
        val voteOption = topic.optionList.getOrNull(choice - 1)
        val optionColor = voteOption?.color
        viewModelScope.launch {
            val last = OneTrackAnalytics.lastPageInfo()
            // The orientation is read from the application configuration at the moment of the tap.
            val orientation = Utils.getApp().resources.configuration.orientation
            val screenStatus =
                when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> "Portrait"
                    Configuration.ORIENTATION_LANDSCAPE -> "Landscape"
                    else -> "Undefined"
                }
            OneTrackAnalytics.track(
                "comment_vote_click",
                mutableMapOf<String, Any?>(
                    "page" to last?.get("page"),
                    "from_page" to last?.get("from_page"),
                    "item_chapter" to mChapter,
                    "item_position" to mPosition,
                    "comment_area_type" to "normal_comment",
                    "screen_status" to screenStatus,
                    "vote_content_type" to resolveVoteContentType(optionColor)
                ).apply {
                    mParams?.let { putAll(it) }
                }
            )
        }
        // A user who already has a positive choice cannot vote again; the callback gets false.
        val current = stateUserChoice ?: topic.choice
        if ((current ?: 0) > 0) {
            onResult(false)
            return
        }
        if (!NetworkUtils.isConnected()) {
            onResult(false)
            return
        }
        viewModelScope.launch(block = TopicVoteAction(context, onResult, this, choice, topic))
    }

    /**
     * Three cases. With a null commentReplyEntity, commentEntity is a new top-level comment. With
     * a null reply, commentReplyEntity is a new direct reply. Otherwise reply answers the existing
     * commentReplyEntity. Every case adds one to the count and posts EventComment.
     */
    fun addComment(commentEntity: CommentEntity, commentReplyEntity: CommentReplyEntity?, reply: CommentReplyEntity?) {
        if (null != commentReplyEntity) {
            if (null == reply) {
                // A direct reply goes right under the comment row. If the comment is missing, −1 +
                // 1 puts it at index 0.
                val index =
                    displayItems.indexOfFirst { item ->
                        item is CommentDisplayItem.Comment && item.comment == commentEntity
                    } + 1
                displayItems.add(index, CommentDisplayItem.Reply(commentEntity, commentReplyEntity, mutableStateOf(true)))
                addedReviewIds.add(commentReplyEntity.reviewId)
                val endIndex =
                    displayItems.indexOfLast { item ->
                        item is CommentDisplayItem.Reply && item.comment == commentEntity
                    }
                // Counts rows in the thread that already carry the show-more marker; the new reply
                // gets the marker only if none does.
                val maxCount =
                    displayItems.subList(index, endIndex + 1).count {
                        it is CommentDisplayItem.Reply && it.comment == commentEntity && it.reply.isExpand.value
                    }
                commentEntity.isExpand.value = true
                commentEntity.countState.intValue += 1
                commentReplyEntity.isExpand.value = maxCount == 0
            } else {
                val replyTo = commentEntity.reply
                // An answer to a pinned reply is also added to the comment's own reply list. It
                // goes right under the pinned row, and a collapsed thread is expanded.
                if (commentReplyEntity.top && replyTo != null) {
                    replyTo.add(reply)
                    val i =
                        displayItems.indexOfFirst { item ->
                            item is CommentDisplayItem.Reply &&
                                item.comment == commentEntity &&
                                item.reply == commentReplyEntity
                        }
                    if (i >= 0) {
                        displayItems.add(i + 1, CommentDisplayItem.Reply(commentEntity, reply, mutableStateOf(true)))
                        addedReviewIds.add(reply.reviewId)
                    }
                    commentEntity.countState.intValue += 1
                    if (!commentEntity.isExpand.value) {
                        expandComment(commentEntity, null)
                    }
                } else {
                    val index =
                        displayItems.indexOfFirst { item ->
                            item is CommentDisplayItem.Reply &&
                                item.comment == commentEntity &&
                                item.reply == commentReplyEntity
                        }
                    // The new row goes directly below its target. If the target carried the
                    // show-more marker, the marker moves down to the new row.
                    displayItems.add(index + 1, CommentDisplayItem.Reply(commentEntity, reply, mutableStateOf(true)))
                    addedReviewIds.add(reply.reviewId)
                    if (commentReplyEntity.isExpand.value) {
                        commentReplyEntity.isExpand.value = false
                        reply.isExpand.value = true
                    }
                    commentEntity.countState.intValue += 1
                }
            }
        } else {
            // When the first row is a comment with identity type 1, it stays first and the new
            // comment goes second.
            val needTop = displayItems.firstOrNull()
            val index =
                if (needTop is CommentDisplayItem.Comment && needTop.comment.identifyType == 1) {
                    1
                } else {
                    0
                }
            displayItems.add(index, CommentDisplayItem.Comment(commentEntity))
            addedReviewIds.add(commentEntity.reviewId)
            addCommentToScroll = true
            // A new comment that is not pinned becomes the first anchor, so topic positions 1–3
            // now count from it.
            if (!topReviewIds.contains(commentEntity.reviewId)) {
                topicAtEnd = false
                topicAnchorIds =
                    (listOf(commentEntity.reviewId) + topicAnchorIds.filter { it != commentEntity.reviewId })
            }
            refreshTopicItem()
        }
        stateCommentsCount += 1
        EventBus.getDefault().post(EventComment(oneId, episodeId, stateCommentsCount))
    }

    /**
     * For a reply, commentIndex is the thread's first reply row. The marker is handed back to the
     * row above, or the comment collapses. The row is removed, counts go down by one, and a reply
     * held in comment.reply is dropped through a rebuilt copy.
     */
    fun removeCommend(commentEntity: CommentEntity, reply: CommentReplyEntity?) {
        if (null != reply) {
            val commentIndex =
                displayItems.indexOfFirst { item ->
                    item is CommentDisplayItem.Reply && item.comment == commentEntity
                }
            val replyIndex =
                displayItems.indexOfFirst { item ->
                    item is CommentDisplayItem.Reply && item.reply == reply
                }
            if (replyIndex < 0) {
                return
            }
            if (reply.isExpand.value) {
                // The row above is a reply of the same thread only when it is at or after the
                // first reply row.
                if (replyIndex - 1 >= commentIndex && commentIndex >= 0) {
                    (displayItems[replyIndex - 1] as CommentDisplayItem.Reply).reply.isExpand.value = true
                } else if (commentIndex > 0) {
                    (displayItems[commentIndex - 1] as CommentDisplayItem.Comment).comment.isExpand.value = false
                }
            }
            displayItems.removeAt(replyIndex)
            commentEntity.countState.intValue -= 1
            stateCommentsCount = (stateCommentsCount - 1).coerceAtLeast(0)
            val replies = commentEntity.reply
            if (replies != null && replies.any { it.reviewId == reply.reviewId }) {
                replaceCommentThread(removeReplyFromComment(commentEntity, reply.reviewId))
            }
        } else {
            // All reply rows count here, hidden or not. Example: a count of 20 and a comment with
            // 3 reply rows leaves 20 − 1 − 3 = 16.
            val replyCount =
                displayItems.count { item ->
                    item is CommentDisplayItem.Reply && item.comment == commentEntity
                }
            displayItems.removeAll { item ->
                item is CommentDisplayItem.Comment && item.comment == commentEntity
            }
            displayItems.removeAll { item ->
                item is CommentDisplayItem.Reply && item.comment == commentEntity
            }
            stateCommentsCount =
                (stateCommentsCount - 1 - replyCount).coerceAtLeast(0)
            // The removed comment can no longer anchor the topic card, so the card is placed
            // again.
            topicAnchorIds = topicAnchorIds.filter { it != commentEntity.reviewId }
            refreshTopicItem()
        }
        EventBus.getDefault().post(EventComment(oneId, episodeId, stateCommentsCount))
    }

    /**
     * A reported top-level comment disappears with its whole thread. A reported reply is hidden on
     * its own. Neither path changes stateCommentsCount.
     */
    fun hideReportedCommentByReviewId(reviewId: String) {
        if (displayItems.any { it is CommentDisplayItem.Comment && it.comment.reviewId == reviewId }) {
            displayItems.removeAll { item ->
                (item is CommentDisplayItem.Comment && item.comment.reviewId == reviewId) ||
                    (item is CommentDisplayItem.Reply && item.comment.reviewId == reviewId)
            }
            topicAnchorIds = topicAnchorIds.filter { it != reviewId }
            refreshTopicItem()
            return
        }
        val reportedReply =
            displayItems
                .filterIsInstance<CommentDisplayItem.Reply>()
                .firstOrNull { it.reply.reviewId == reviewId }
        reportedReply?.comment?.let { hideReplyFromComment(it, reviewId) }
    }

    /**
     * Does the same list work as the reply branch of removeCommend, without changing any counters.
     */
    private fun hideReplyFromComment(parent: CommentEntity, replyReviewId: String) {
        val firstIndex =
            displayItems.indexOfFirst { item ->
                item is CommentDisplayItem.Reply && item.comment.reviewId == parent.reviewId
            }
        val replyIndex =
            displayItems.indexOfFirst { item ->
                item is CommentDisplayItem.Reply &&
                    item.comment.reviewId == parent.reviewId &&
                    item.reply.reviewId == replyReviewId
            }
        if (replyIndex >= 0) {
            if ((displayItems[replyIndex] as CommentDisplayItem.Reply).reply.isExpand.value) {
                if (replyIndex - 1 >= firstIndex && firstIndex >= 0) {
                    (displayItems[replyIndex - 1] as CommentDisplayItem.Reply).reply.isExpand.value = true
                } else if (firstIndex > 0) {
                    (displayItems[firstIndex - 1] as CommentDisplayItem.Comment).comment.isExpand.value = false
                }
            }
        }
        displayItems.removeAll { item ->
            item is CommentDisplayItem.Reply &&
                item.comment.reviewId == parent.reviewId &&
                item.reply.reviewId == replyReviewId
        }
        val replies = parent.reply
        if (replies != null && replies.any { it.reviewId == replyReviewId }) {
            replaceCommentThread(removeReplyFromComment(parent, replyReviewId))
        }
    }

    /**
     * The copy gets the same state objects as the original, so like, dislike, expand, count and
     * featured state stay shared with what is on screen.
     */
    private fun removeReplyFromComment(comment: CommentEntity, replyReviewId: String): CommentEntity {
        val remaining = comment.reply?.filter { it.reviewId != replyReviewId }?.toMutableList()
        val updated = comment.copy(reply = remaining)
        updated.supportState = comment.supportState
        updated.supportNumState = comment.supportNumState
        updated.dislikeState = comment.dislikeState
        updated.isExpand = comment.isExpand
        updated.countState = comment.countState
        updated.isHot = comment.isHot
        updated.featuredState = comment.featuredState
        return updated
    }

    /**
     * Replaces every row of that thread with one pointing at the new comment. Reply rows keep
     * their reply and their visibility state, and setting by index keeps the list size.
     */
    private fun replaceCommentThread(comment: CommentEntity) {
        displayItems.forEachIndexed { index, item ->
            when (item) {
                is CommentDisplayItem.Comment -> {
                    if (item.comment.reviewId == comment.reviewId) {
                        displayItems[index] = CommentDisplayItem.Comment(comment)
                    }
                }
                is CommentDisplayItem.Reply -> {
                    if (item.comment.reviewId == comment.reviewId) {
                        displayItems[index] = CommentDisplayItem.Reply(comment, item.reply, item.visibility)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * With an empty set, the input is returned as it is. Otherwise blocked top-level comments are
     * dropped, and blocked replies are removed in place from each kept comment's reply list, which
     * changes the passed objects.
     */
    internal fun filterBlockedCommentThreads(
        comments: List<CommentEntity>,
        blockedReviewIds: Set<String>
    ): List<CommentEntity> {
        if (blockedReviewIds.isEmpty()) {
            return comments
        }
        return comments.mapNotNull { comment ->
            if (blockedReviewIds.contains(comment.reviewId)) {
                null
            } else {
                comment.reply?.removeAll { reply -> blockedReviewIds.contains(reply.reviewId) }
                comment
            }
        }
    }

    /**
     * An empty full list puts the topic card at the end. Pinned ids are never anchors.
     */
    internal fun replaceTopicAnchorsFromAllComments(commentEntities: List<CommentEntity>) {
        topicAtEnd = commentEntities.isEmpty()
        topicAnchorIds = commentEntities.map { it.reviewId }.filter { it !in topReviewIds }
    }

    /**
     * Ignores repeated calls while the first page is loading; CommentPageCollector handles each
     * page.
     */
    fun requestCommentList() {
        if (this.stateRequestLoading) {
            return
        }
        stateRequestLoading = true
        viewModelScope.launch {
            repository
                .getCommentList(oneId, episodeId, reviewId, pageSize)
                .catch {
                    stateRequestLoading = false
                }.collect(CommentPageCollector(this@CommentViewModel))
        }
    }

    fun loadCommentList() {
        loadNextCommentList()
    }

    /**
     * Skipped while a next page is loading or when none remains. The request passes no target
     * reviewId and uses oldestId as its cursor.
     */
    fun loadNextCommentList() {
        if (stateLoadNextLoading || this.hasNext.not()) {
            return
        }
        viewModelScope.launch {
            provideOnCommentLoad(repository.getNextCommentList(oneId, episodeId, null, pageSize, oldestId))
        }
    }

    /**
     * Adds the held older page at the top and clears the prepend flag, even when nothing was held.
     */
    fun commitPrependComments() {
        if (pendingPrependComments.isNotEmpty()) {
            prependComments(pendingPrependComments)
            pendingPrependComments = emptyList()
        }
        statePrependComment = false
    }

    /**
     * The flag is set before the 3000 ms delay, so further calls during the wait are ignored.
     */
    fun loadPreviousCommentList() {
        if (stateLoadPreviousLoading || this.hasPrevious.not()) {
            return
        }
        stateLoadPreviousLoading = true
        viewModelScope.launch {
            delay(3000)
            repository
                .getPreviousCommentList(oneId, episodeId, pageSize, latestId)
                .catch {
                    stateLoadPreviousLoading = false
                    statePrependComment = false
                }.collect(PreviousCommentsCollector(this@CommentViewModel))
        }
    }

    /**
     * Empty ids are ignored. exposedReviewIds limits each comment to a single comment_expose
     * event.
     */
    fun trackCommentExpose(reviewId: String, isReply: Boolean, content: String?, index: Int, identifyType: Int?) {
        if (reviewId.isEmpty()) {
            return
        }
        if (!exposedReviewIds.add(reviewId)) {
            return
        }
        viewModelScope.launch {
            val last = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "comment_expose",
                mutableMapOf<String, Any?>(
                    "page" to last?.get("page"),
                    "from_page" to last?.get("from_page"),
                    "item_chapter" to mChapter,
                    "item_position" to mPosition,
                    "review_id" to reviewId,
                    "is_reply" to isReply,
                    "content" to content,
                    "comment_index" to index,
                    "is_administrator" to isAdministrator(identifyType)
                ).apply {
                    mParams?.let { putAll(it) }
                }
            )
        }
    }

    /**
     * Stores the current time. closeEvaluate and selectEvaluate push this value forward to delay
     * the next prompt.
     */
    fun exposeEvaluate() {
        mLastEvaluateShowTime = System.currentTimeMillis()
    }

    /**
     * The comments are walked in reverse, and each row is inserted at 0, so the final order
     * follows the input. Example: [A(r1, r2), B] becomes [A, r1, r2, B]. Pinned replies start
     * visible.
     */
    private fun prependComments(comments: List<CommentEntity>) {
        val newComments = mutableListOf<CommentDisplayItem>()
        comments.reversed().forEach { comment ->
            comment.reply?.reversed()?.forEach { reply ->
                if (!addedReviewIds.contains(reply.reviewId)) {
                    addedReviewIds.add(reply.reviewId)
                    newComments.add(
                        0,
                        CommentDisplayItem.Reply(comment, reply, mutableStateOf(reply.top))
                    )
                }
            }
            if (!addedReviewIds.contains(comment.reviewId)) {
                addedReviewIds.add(comment.reviewId)
                newComments.add(0, CommentDisplayItem.Comment(comment))
            }
        }
        displayItems.addAll(0, newComments)
        prependTopicAnchorsFromComments(comments)
    }

    /**
     * 拉取后将「全部评论」中新出现的 reviewId 写入锚点序列（与 [comments] 在列表中的相对顺序一致），用于话题 1～3 定位。
     */
    private fun prependTopicAnchorsFromComments(comments: List<CommentEntity>) {
        // New non-pinned ids are put in front of the existing anchors, keeping the order of the
        // input.
        val orderReviewIds = comments.map { it.reviewId }.distinct()
        val eligible = orderReviewIds.filter { it !in topReviewIds }
        val newOnes = eligible.filter { it !in topicAnchorIds }
        if (newOnes.isNotEmpty()) {
            topicAtEnd = false
            topicAnchorIds = newOnes + topicAnchorIds
        }
    }

    /**
     * insertIndex is the number of comment rows already shown plus the position within this batch.
     * Example: 3 rows shown and batch index 1 give 4, which equals the default, so the prompt goes
     * before that comment. This happens only after the stored time and when no reviewId was given.
     */
    internal fun appendComments(comments: List<CommentEntity>) {
        val newComments = mutableListOf<CommentDisplayItem>()
        comments.forEachIndexed { index, comment ->
            val insertIndex = displayItems.filter { it is CommentDisplayItem.Comment }.size + index
            if (insertIndex == mEvaluateIndex.toInt() &&
                System.currentTimeMillis() > mLastEvaluateShowTime &&
                (reviewId.isNullOrEmpty())
            ) {
                newComments.add(CommentDisplayItem.Evaluate())
            }
            if (!addedReviewIds.contains(comment.reviewId)) {
                addedReviewIds.add(comment.reviewId)
                newComments.add(CommentDisplayItem.Comment(comment))
            }
            comment.reply?.let { replies ->
                replies.forEach { reply ->
                    if (!addedReviewIds.contains(reply.reviewId)) {
                        addedReviewIds.add(reply.reviewId)
                        newComments.add(
                            CommentDisplayItem.Reply(comment, reply, mutableStateOf(reply.top))
                        )
                    }
                }
            }
        }
        // New rows go at the very end, after any topic card that sits there.
        displayItems.addAll(newComments)
        appendTopicAnchorsFromComments(comments)
    }

    /**
     * 追加后补全锚点序列：新 reviewId 按 [comments] 顺序追加在末尾。
     */
    private fun appendTopicAnchorsFromComments(comments: List<CommentEntity>) {
        // New non-pinned ids are added after the existing anchors, in input order.
        val orderReviewIds = comments.map { it.reviewId }.distinct()
        val newOnes =
            orderReviewIds.filter { it !in topReviewIds && it !in topicAnchorIds }
        if (newOnes.isNotEmpty()) {
            topicAtEnd = false
            topicAnchorIds = topicAnchorIds + newOnes
        }
    }

    /**
     * Removes the first prompt row. If the user did not choose an option, the next prompt is
     * delayed one day, for example T becomes T + 86,400,000.
     */
    fun closeEvaluate() {
        val index = displayItems.indexOfFirst { it is CommentDisplayItem.Evaluate }
        if (index >= 0) {
            displayItems.removeAt(index)
            if (!evaluateChosen) {
                mLastEvaluateShowTime += oneDayMillis
            }
        }
    }

    /**
     * Delays the next prompt by comment_evaluate_day days (default 30, which is 2,592,000,000 ms).
     * The selected state is set 1300 ms later.
     */
    fun selectEvaluate() {
        evaluateChosen = true
        mLastEvaluateShowTime += oneDayMillis * RemoteConfig.getLong("comment_evaluate_day", 30L)
        viewModelScope.launch {
            delay(1300)
            isEvaluateSelected = true
        }
    }

    /**
     * closeEvaluate runs first, so a prompt still shown when the screen goes away counts as
     * dismissed.
     */
    override fun onCleared() {
        super.onCleared()
        closeEvaluate()
        loginStateListener?.let { AccountManager.unRegisterLoginStateChanged(it) }
        viewModelScope.cancel()
    }


    // ------------------------------“评论列表”相关数据---------------------------------
    /** 所有回复数据流 */
    private val _replyFlow = MutableSharedFlow<Triple<Int, CommentEntity, CommentReplayRespData>>()    // Int 主评论位置，CommentEntity 主评论，CommentReplayRespData 回复内容
    /** 主评论展开状态 map（key: reviewId） */
    private val expandedTopLevels: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    // ------------------------------“评论区”相关数据---------------------------------
    /** 评论区单个主题（如：周边信息）UI数据实体 */
    internal var stateTopicUiState: PeripheralUiState? by mutableStateOf(null)


    // ------------------------------“评论剧友互动”相关数据---------------------------------
    /** 是否处于回复模式 */
    var stateInReplyMode by mutableStateOf(false)
    /** 互动-回复目标 */
    var stateReplyTarget by mutableStateOf<CommentEntity?>(null)
    /** 互动-回复目标 的回复 */
    var stateReplyTargetReply by mutableStateOf<CommentReplyEntity?>(null)
    private val _showReplyUI = MutableStateFlow(false)
    val showReplyUI = _showReplyUI
    /**
     * Sets the reply UI visibility directly; the overload below without arguments toggles it
     * instead.
     */
    fun setReplyUIVisible(visible: Boolean) {
        _showReplyUI.value = visible
    }
    fun setReplyUIVisible() {
        _showReplyUI.value = !_showReplyUI.value
    }

    // ------------------------------“顶部标签区”相关数据---------------------------------
    /** 播放中页面，顶部标签列表中排行标签ID */
    private lateinit var rankingShortDramaCoverId: String
    /**
     * The property is lateinit. refreshTopicUiState checks isInitialized, so before this call it
     * uses "".
     */
    fun setRankingShortDramaCoverId(rankingShortDramaCoverId: String) {
        this.rankingShortDramaCoverId = rankingShortDramaCoverId
    }

    /** 当前展示的标签index */
    private var currentTabIndex: Int = 0
    fun setCurrentTabIndex(currentTabIndex: Int) {
        this.currentTabIndex = currentTabIndex
    }



    // ------------------------------“评论区举报”相关数据---------------------------------
    val isSubmitting = mutableStateOf(false)

    // ------------------------------“评论移除”相关数据---------------------------------
    val isDeleting = mutableStateOf(false)




    fun provideReplyFlow(): MutableSharedFlow<Triple<Int, CommentEntity, CommentReplayRespData>> = _replyFlow

    fun getExpandedTopLevels(): SnapshotStateMap<String, Boolean> = expandedTopLevels

    fun provideInReplyMode(): Boolean = stateInReplyMode

    fun provideDisplayComments(): List<CommentDisplayItem> = stateDisplayComments

    fun provideTopicUiState(): PeripheralUiState? = stateTopicUiState

    /** 加载下一页评论，过滤已举报及已展示的评论后追加 */
    suspend fun provideOnCommentLoad(commentFlow: Flow<CommentRespData>) {
        // Has its own guard, so a second collector started while a load runs returns without
        // collecting.
        if (stateLoadNextLoading) return
        stateLoadNextLoading = true
        commentFlow
            .catch {
                stateLoadNextLoading = false
            }.collect { res ->
                val filteredComments = filterBlockedCommentThreads(
                    res.allComments.orEmpty(),
                    CommentReportManager.loadReportedComments(episodeId)
                )
                // Drops comments whose id is already on screen as a comment row or as a reply row.
                val incomingComments = filteredComments.filter { comment ->
                    stateDisplayComments.none {
                        (it is CommentDisplayItem.Comment && it.comment.reviewId == comment.reviewId) ||
                            (it is CommentDisplayItem.Reply && it.reply.reviewId == comment.reviewId)
                    }
                }
                appendComments(incomingComments)
                stateLoadNextLoading = false
                // Only an explicit true keeps paging enabled; null counts as no next page.
                hasNext = res.hasNext == true
                // A missing or empty cursor keeps the previous oldestId.
                if (!res.oldestId.isNullOrEmpty()) {
                    oldestId = res.oldestId
                }
                refreshTopicUiState()
            }
    }


    /** 收集举报结果：结束回调后提示成功或失败原因 */
    suspend fun collectReportResult(reportFlow: Flow<String>, context: Context, onFinish: () -> Unit) {
        // onFinish runs before the toast in both paths. On failure, being offline gives a
        // no-network message; otherwise the exception message is shown, with a generic message as
        // fallback.
        reportFlow
            .catch { throwable ->
                onFinish()
                val msg = if (!NetworkUtils.isConnected()) {
                    "当前无网络"
                } else {
                    throwable.message ?: "网络错误，请稍后再试"
                }
                CustomToastUtil.showTop(context, msg)
            }.collect {
                onFinish()
                CustomToastUtil.showTop(context, "举报提交成功")
            }
    }

    /** 收集删除结果：成功回调空字符串，失败回调错误信息 */
    suspend fun collectDeleteResult(deleteFlow: Flow<String>, onResult: (String) -> Unit) {
        // Here "" means success. A failure passes the exception message, or a default message when
        // that is empty.
        deleteFlow
            .catch { throwable ->
                val message = throwable.message
                onResult(if (message.isNullOrEmpty()) "删除失败" else message)
            }.collect {
                onResult("")
            }
    }

    /** 只执行请求，忽略结果与异常 */
    suspend fun collectIgnoringResult(flow: Flow<String>) {
        flow
            .catch { }
            .collect { }
    }

    /** 收集布尔结果，异常时回调 false */
    suspend fun collectBooleanResult(flow: Flow<Boolean>, onResult: (Boolean) -> Unit) {
        // Each value emitted reaches the callback, and any error gives a single false.
        flow
            .catch {
                onResult(false)
            }.collect { value ->
                onResult(value)
            }
    }

    /** 加载主评论的回复，插入到主评论之后并展开 */
    suspend fun loadReplies(
        repliesFlow: Flow<CommentReplayRespData>,
        position: Int,
        comment: CommentEntity,
        pageNumber: Int,
        reply: CommentReplyEntity
    ) {
        // On failure, after 300 ms the thread is marked loaded and expandComment shows what is
        // already there. On success, reported replies are dropped and the rest are inserted after
        // position; the page moves to pageNumber + 1 and the thread is marked loaded only when
        // this page was empty.
        repliesFlow
            .catch {
                // 请求失败时同样延迟后展开
                delay(300)
                //展开当前评论区域
                replyLoadedFlags[comment.reviewId] = true
                expandComment(comment, reply)
            }.collect { data ->
                stateUserChoice = data.userChoice?.takeIf { it > 0 } ?: stateUserChoice
                val reportedIds = CommentReportManager.loadReportedComments(episodeId)
                val replies = data.replies?.filter { !reportedIds.contains(it.reviewId) } ?: emptyList()
                delay(300)
                val newItems = replies.map { item ->
                    item.top = false
                    CommentDisplayItem.Reply(comment, item, mutableStateOf(false))
                }.filter { newItem ->
                    stateDisplayComments.firstOrNull { displayItem ->
                        when (displayItem) {
                            is CommentDisplayItem.Comment,
                            is CommentDisplayItem.Topic,
                            is CommentDisplayItem.Evaluate -> false
                            is CommentDisplayItem.Reply -> displayItem.reply.reviewId == newItem.reply.reviewId
                        }
                    } == null
                }
                // position + 1 must not exceed the list size. New rows start hidden until
                // expandComment reveals them.
                stateDisplayComments.addAll(position + 1, newItems)
                replyPageNumbers[comment.reviewId] = pageNumber + 1
                replyLoadedFlags[comment.reviewId] = replies.isEmpty()
                refreshTopicUiState()
                expandComment(comment, reply)
            }
    }

    /**
     * Removes every reply row of the thread, pinned ones included, and resets its page to 1, so
     * the next expand starts from the first reply page.
     */
    internal fun collapseComment(comment: CommentEntity) {
        expandedTopLevels[comment.reviewId] = false
        replyPageNumbers[comment.reviewId] = 1
        stateDisplayComments.removeIf { it is CommentDisplayItem.Reply && it.comment.reviewId == comment.reviewId }
        refreshTopicUiState()
    }

    /** 顶部标签区：按排行标签ID刷新主题UI数据 */
    private fun refreshTopicUiState() {
        // The label is always "List", and the content is the ranking cover id or "". If building
        // the state throws, the default PeripheralUiState is used.
        stateTopicUiState = try {
            val content = if (this::rankingShortDramaCoverId.isInitialized) {
                rankingShortDramaCoverId
            } else ""
            PeripheralUiState(
                topicLabel = "List",
                topicContent = content
            )
        } catch (e: Exception) {
            PeripheralUiState()
        }
    }
}
