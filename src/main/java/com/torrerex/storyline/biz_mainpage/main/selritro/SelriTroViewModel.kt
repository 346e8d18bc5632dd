/*
 * Keeps the comment thread of one item, identified by oneId, as a flat list of display entries in
 * which each top-level comment is followed by its replies, and exposes that list and its counters
 * as Compose state. Paging calls send repository flows to collector and error-handler objects,
 * each guarded by a loading flag and a has-more flag. Local edits such as adding, removing,
 * expanding and folding work by searching the flat list for a thread's first and last reply and
 * depend on replies sitting right after their comment. Support votes made while logged out are
 * stored and replayed by the login listener. EventBus registration in init is paired with
 * unregistration in onCleared, which also cancels viewModelScope.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.selritro.ReviewVoteCache
import app.selritro.SelriTroRepository

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.EventCommentAdd
import com.torrerex.storyline.base_data.main.entity.EventCommentRemove
import com.torrerex.storyline.base_data.main.entity.EventCommentReportRemove
import com.torrerex.storyline.base_data.main.entity.EventCommentUpdate
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.SupportSelriTroRequestData
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * reviewId is optional and only feeds requestCommentList as lastCommentId; oneId scopes every
 * repository call, every posted event and the report-removal filter.
 */
class SelriTroViewModel(
    internal val repository: SelriTroRepository = SelriTroRepository(),
    val oneId: String,
    val reviewId: String? = null,
) : ViewModel() {

    /**
     * Page size sent with every comment-list request from this class, forward or backward.
     */
    private val pageSize = 10

    /**
     * The two paging cursors, read by loadPreviousCommentList and loadNextCommentList; none of
     * this class's own methods assigns them.
     */
    internal var previousCursor: String? = null
    internal var nextCursor: String? = null

    var position: Int = 0
    var offset: Int = 0

    var hasPrevious by mutableStateOf(false)

    /**
     * Starts false, so loadNextCommentList does nothing until something sets it true;
     * stateLoadDone is simply its negation.
     */
    var hasNext by mutableStateOf(false)
    val stateLoadDone: Boolean
        get() = !hasNext
    val statePreviousLoadDone: Boolean
        get() = !hasPrevious
    /**
     * Set true by requestCommentList and not cleared by any method in this class, so a repeat call
     * does nothing while it stays true.
     */
    var stateRequestLoading by mutableStateOf(false)

    var stateLoadNextLoading by mutableStateOf(false)

    var stateLoadPreviousLoading by mutableStateOf(false)

    /**
     * Works with pendingPrependComments: commitPrependComments inserts that list at the top,
     * empties it and sets this flag back to false.
     */
    var statePrependComment by mutableStateOf(false)

    internal var pendingPrependComments: List<CommentEntity> = emptyList()

    /**
     * Rises by one for every comment or reply added and falls on removal, never below zero;
     * stateRatingCount below changes only for top-level comments, except that removing a comment
     * also subtracts its replies.
     */
    var stateCommentsCount by mutableIntStateOf(0)
    var stateRatingCount by mutableIntStateOf(0)
    var initSupportCount: Int = -1
    var initDisSupportCount: Int = -1
    var stateSupportCount by mutableIntStateOf(0)
    var stateDisSupportCount by mutableIntStateOf(0)
    var stateDefaultSupportCount by mutableIntStateOf(0)
    var stateHasCommit by mutableStateOf(false)
    var addCommentToScroll by mutableStateOf(false)
    /**
     * Flat display order: a Comment entry followed right away by its Reply entries. Index searches
     * below treat the item just before a thread's first reply as its Comment.
     */
    val stateDisplayComments = mutableStateListOf<CommentDisplayItem>()
    
    // 记录每个评论已加载的回复分页
    internal val replyTotalCounts = mutableMapOf<String, Int>()
    
    // 记录每个评论是否已经延迟处理过
    internal val replyLoadDelayed = mutableMapOf<String, Boolean>()

    /**
     * Both hold 0 when there is no user; they are refreshed in init and again on every login-state
     * change.
     */
    val stateUserId = mutableLongStateOf(0L)
    val myUserIdentity = mutableIntStateOf(0)

    var stateHighlightCommentIndex by mutableIntStateOf(0)
    var stateHighlightCommentStatus by mutableIntStateOf(0)

    private var loginStateListener: AccountManager.OnLoginStateChanged? = null

    // 登录后继续执行的参数
    private var pendingContext: Context? = null
    /**
     * These four values are set together only when supportComment finds no login, and cleared
     * together once a logged-in call goes through.
     */
    private var pendingReviewId: String? = null
    private var pendingSupportFlag: Boolean? = null
    private var pendingSupportResult: ((Boolean) -> Unit)? = null

    /**
     * Registers the login listener and EventBus; both registrations are undone in onCleared.
     */
    init {
        // Reads the account in a coroutine, so the two values stay 0 until it runs.
        viewModelScope.launch {
            stateUserId.longValue = AccountManager.getUserInfo()?.userId ?: 0L
            myUserIdentity.intValue = AccountManager.getUserInfo()?.identifyType ?: 0
        }
        // The listener is kept in loginStateListener so onCleared can unregister this same object.
        AccountManager.registerLoginStateChanged(object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                stateUserId.longValue = userInfo?.userId ?: 0L
                myUserIdentity.intValue = userInfo?.identifyType ?: 0
                // 登录成功后继续执行点赞评论操作
                if (userInfo != null && pendingContext != null && pendingReviewId != null && pendingSupportFlag != null && pendingSupportResult != null) {
                    // Replays the stored vote only on a non-null login and only when all four
                    // stored values are present; supportComment then clears them, so the vote is
                    // sent once.
                    supportComment(
                        context = pendingContext!!,
                        reviewId = pendingReviewId!!,
                        flag = pendingSupportFlag!!,
                        result = pendingSupportResult!!
                    )
                }
            }
        }.also {
            loginStateListener = it
        })
        
        // 注册 EventBus
        EventBus.getDefault().register(this)
    }

    /**
     * 判断当前用户是否为管理员
     */
    fun isAdministrator(): Boolean {
        // identifyType 1 counts as administrator; a null or any other value does not.
        return isAdministrator(myUserIdentity.intValue)
    }

    /**
     * 判断指定用户是否为管理员
     */
    fun isAdministrator(identifyType: Int?): Boolean {
        return identifyType == 1
    }

    /**
     * 记录已追加的评论 reviewId，用于增量去重
     */
    val addedReviewIds = mutableSetOf<String>()

    /**
     * 评论过滤（黑名单）：
     * - 若评论主体在拉黑集合中，整段（主评论+其下子回复）不展示
     * - 若评论主体未拉黑，但回复在拉黑集合中，则只移除这些回复
     */
    internal fun filterBlockedCommentThreads(
        comments: List<CommentEntity>,
        blockedReviewIds: Set<String>
    ): List<CommentEntity> {
        // With an empty block set the input list is returned as is.
        if (blockedReviewIds.isEmpty()) return comments
        return comments.mapNotNull { c ->
            if (blockedReviewIds.contains(c.reviewId)) return@mapNotNull null
            // Changes each kept comment's reply list in place, so the caller's entities lose
            // blocked replies even outside the returned list. Example: block {r2}, comment r1 with
            // replies [r2, r3] stays with [r3].
            c.reply?.removeAll { blockedReviewIds.contains(it.reviewId) }
            c
        }
    }

    /**
     * 将置顶回复固定到该条评论下最上方（仅影响展示顺序，不影响数据获取逻辑）
     */
    internal fun pinFirstTopReply(replies: List<CommentReplyEntity>): List<CommentReplyEntity> {
        // Moves only the first reply marked top. Example: [a, b(top), c] becomes [b, a, c]; with
        // no top reply (-1) or the top reply already first (0), the same list comes back.
        val topIndex = replies.indexOfFirst { it.top }
        if (topIndex <= 0) {
            return replies
        }
        val pinned = ArrayList<CommentReplyEntity>(replies.size)
        pinned.add(replies[topIndex])
        replies.forEachIndexed { index, reply ->
            if (index != topIndex) {
                pinned.add(reply)
            }
        }
        return pinned
    }

    /**
     * 追加评论
     */
    internal fun appendComments(
        comments: List<CommentEntity>
    ) {
        val appended = mutableListOf<CommentDisplayItem>()
        // addedReviewIds skips comments already shown; replies of a skipped comment are skipped
        // with it.
        comments.forEach { entity ->
            if (!addedReviewIds.contains(entity.reviewId)) {
                addedReviewIds.add(entity.reviewId)
                appended.add(CommentDisplayItem.Comment(entity))
                // Replies are added with visibility false, so they stay hidden until expandComment
                // shows them.
                pinFirstTopReply(entity.reply ?: emptyList()).forEach { reply ->
                    if (!addedReviewIds.contains(reply.reviewId)) {
                        addedReviewIds.add(reply.reviewId)
                        appended.add(CommentDisplayItem.Reply(entity, reply, mutableStateOf(false)))
                    }
                }
            }
        }
        // One addAll, so observers see a single change for the whole page.
        stateDisplayComments.addAll(appended)
    }

    /**
     * 前插评论
     */
    private fun prependComments(
        comments: List<CommentEntity>
    ) {
        val displayItems = mutableListOf<CommentDisplayItem>()
        // Walking comments and their replies backwards while inserting at index 0 rebuilds forward
        // order. Example: comments A[a1,a2], B[b1] give A, a1, a2, B, b1.
        comments.asReversed().forEach { entity ->
            pinFirstTopReply(entity.reply ?: emptyList()).asReversed().forEach { reply ->
                if (!addedReviewIds.contains(reply.reviewId)) {
                    addedReviewIds.add(reply.reviewId)
                    displayItems.add(0, CommentDisplayItem.Reply(entity, reply, mutableStateOf(false)))
                }
            }
            // Replies are checked before their comment here, so a reply can be inserted even when
            // its comment was already recorded.
            if (!addedReviewIds.contains(entity.reviewId)) {
                addedReviewIds.add(entity.reviewId)
                displayItems.add(0, CommentDisplayItem.Comment(entity))
            }
        }
        // Insertion at index 0 shifts every existing index in the list.
        stateDisplayComments.addAll(0, displayItems)
    }

    /**
     * Sends a support or dissupport vote for reviewId; if no user is logged in, it stores the
     * arguments, starts login and returns, and the login listener calls back in here.
     */
    fun supportComment(
        context: Context,
        reviewId: String,
        flag: Boolean,
        result: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            // The check runs inside the coroutine, so the stored values are written on the scope's
            // dispatcher.
            if (!AccountManager.isLogin()) {
                // 保存参数，登录成功后继续执行
                pendingContext = context
                pendingReviewId = reviewId
                pendingSupportFlag = flag
                pendingSupportResult = result
                AccountManager.login(context)
                return@launch
            }
            // 清除待处理的参数
            pendingContext = null
            pendingReviewId = null
            pendingSupportFlag = null
            pendingSupportResult = null
            // A missing user id is sent as 0.
            val data = SupportSelriTroRequestData(
                oneId,
                reviewId,
                AccountManager.getUserInfo()?.userId ?: 0L,
                flag
            )
            // The request and the caller's result callback go to SupportCommentLaunch, which runs
            // in this coroutine.
            SupportCommentLaunch(this@SelriTroViewModel, data, result).run()
        }
    }

    /**
     * Only forwards to loadNextCommentList, with the same guards.
     */
    fun loadCommentList() {
        loadNextCommentList()
    }

    fun requestCommentList() {
        if (stateRequestLoading) {
            return
        }
        stateRequestLoading = true

        viewModelScope.launch {
            // First page request, anchored on the constructor's reviewId; errors go to
            // RequestCommentsErrorHandler and values to RequestCommentsCollector.
            repository.loadComments(oneId, pageSize, lastCommentId = reviewId)
                .catch { RequestCommentsErrorHandler(this@SelriTroViewModel)(this, it) }
                .collect(RequestCommentsCollector(this@SelriTroViewModel))
        }

    }

    fun loadNextCommentList() {
        // Runs only when no next-page load is in flight and hasNext is true; the flag is set
        // before launching so a second call is ignored.
        if (!stateLoadNextLoading && hasNext) {
            stateLoadNextLoading = true

            viewModelScope.launch {
                repository.loadComments(oneId, pageSize, sortKey = nextCursor)
                    .catch(LoadNextResetter(this@SelriTroViewModel))
                    .collect(PageDataCollector(this@SelriTroViewModel))
            }
        }
    }

    fun loadPreviousCommentList() {
        if (!stateLoadPreviousLoading && hasPrevious) {
            stateLoadPreviousLoading = true

            viewModelScope.launch {
                // Waits 3000 ms before requesting, with the loading flag already set, so repeat
                // calls during the wait are ignored.
                delay(3000)
                // Backward paging uses the time-based request with previousCursor.
                repository.loadCommentsByTime(oneId, pageSize, previousCursor)
                    .catch(LoadPreviousResetter(this@SelriTroViewModel))
                    .collect(LoadPreviousCommentsCollector(this@SelriTroViewModel))
            }
        }
    }

    /**
     * An empty pending list inserts nothing but still clears statePrependComment.
     */
    fun commitPrependComments() {
        if (pendingPrependComments.isNotEmpty()) {
            prependComments(pendingPrependComments)
            pendingPrependComments = emptyList()
        }
        statePrependComment = false
    }

    /**
     * 添加评论
     */
    fun addComment(
        commentEntity: CommentEntity,
        replyEntity: CommentReplyEntity?,
        commentReplyEntity: CommentReplyEntity?
    ) {
        // Null replyEntity means a new top-level comment; otherwise the new item is a reply to the
        // comment or to one of its replies.
        if (replyEntity == null) {
            // 添加评论，添加至顶部（排在管理员评论之后）
            stateDisplayComments.add(
                if (stateDisplayComments.firstOrNull() is CommentDisplayItem.Comment &&
                    (stateDisplayComments.first() as CommentDisplayItem.Comment).comment.identifyType == 1
                ) 1 else 0,
                CommentDisplayItem.Comment(commentEntity)
            )
            // Recording the id keeps a later page from adding the same comment again through
            // appendComments.
            addedReviewIds.add(commentEntity.reviewId) // 记录新添加的评论ID
            addCommentToScroll = true
            // Only top-level additions raise stateRatingCount.
            stateRatingCount++

            EventBus.getDefault().post(EventCommentAdd(oneId, commentEntity))
        } else {
            if (commentReplyEntity == null) {
                // 添加回复，添加至评论下方
                val commentIndex = stateDisplayComments.indexOfFirst {
                    it is CommentDisplayItem.Comment && it.comment == commentEntity
                }

                // commentIndex + 1 是新回复应该插入的位置
                val newReplyIndexToInsert = if (commentIndex != -1) commentIndex + 1 else 0
                // If the comment is not in the list, the reply is inserted at index 0.
                stateDisplayComments.add(
                    newReplyIndexToInsert,
                    CommentDisplayItem.Reply(
                        commentEntity,
                        replyEntity,
                        mutableStateOf(true)
                    ).also {
                        addedReviewIds.add(replyEntity.reviewId) // 记录新添加的回复ID
                    }
                )

                // 插入后重新获取该评论最后一条回复的位置
                val updatedLastReplyIndex = stateDisplayComments.indexOfLast {
                    // The count below runs from the new reply through the thread's last reply, the
                    // new item included; the new reply gets the expand marker only if that count
                    // is zero.
                    it is CommentDisplayItem.Reply && it.comment == commentEntity
                }

                // 统计已带展开标记的回复数量
                val hiddenNum = stateDisplayComments
                    .subList(newReplyIndexToInsert, updatedLastReplyIndex + 1)
                    .count { it is CommentDisplayItem.Reply && it.comment == commentEntity && it.reply.isExpand.value }

                // Opens the comment and raises its own reply count so its row matches the new
                // reply.
                commentEntity.isExpand.value = true
                commentEntity.countState.intValue += 1
                replyEntity.isExpand.value = hiddenNum == 0

                EventBus.getDefault()
                    .post(EventCommentUpdate(commentEntity, stateCommentsCount + 1))
            } else {
                // A reply to a top reply is added only to the comment's reply data, with no new
                // display item.
                if (replyEntity.top && commentEntity.reply != null) {
                    commentEntity.reply?.add(commentReplyEntity)
                    commentEntity.countState.intValue += 1
                    EventBus.getDefault()
                        .post(EventCommentUpdate(commentEntity, stateCommentsCount + 1))
                } else {
                    // 添加回复，添加至被回复项下方
                    val replyIndex = stateDisplayComments.indexOfFirst {
                        it is CommentDisplayItem.Reply &&
                                it.comment == commentEntity &&
                                it.reply == replyEntity
                    }
                    // If the replied-to item is not found, indexOfFirst gives -1 and the reply is
                    // inserted at index 0.
                    stateDisplayComments.add(
                        replyIndex + 1,
                        CommentDisplayItem.Reply(
                            comment = commentEntity,
                            reply = commentReplyEntity,
                            visibility = mutableStateOf(true)
                        ).also {
                            addedReviewIds.add(commentReplyEntity.reviewId) // 记录新添加的回复ID
                        }
                    )
                    // Moves the expand marker from the replied-to item onto the new reply placed
                    // right after it, so it stays on the later item.
                    if (replyEntity.isExpand.value) {
                        replyEntity.isExpand.value = false
                        commentReplyEntity.isExpand.value = true
                    }
                    commentEntity.countState.intValue += 1
                    EventBus.getDefault()
                        .post(EventCommentUpdate(commentEntity, stateCommentsCount + 1))
                }
            }
        }
        // Raised on every path; the events above post stateCommentsCount + 1, which equals this
        // new value.
        stateCommentsCount++
    }

    /**
     * 移除评论
     */
    fun removeCommend(
        commentEntity: CommentEntity,
        commentReplyEntity: CommentReplyEntity?
    ) {
        // Null reply means the whole thread goes: the comment, each of its display replies, and
        // that many units off both counters, clamped at zero.
        if (commentReplyEntity == null) {
            // 移除评论
            val replyCount = stateDisplayComments.count { it is CommentDisplayItem.Reply && it.comment == commentEntity }
            // replyCount is taken before the removal, since it counts entries this line and the
            // next one delete.
            stateDisplayComments.removeAll { it is CommentDisplayItem.Comment && it.comment == commentEntity }
            stateDisplayComments.removeAll { it is CommentDisplayItem.Reply && it.comment == commentEntity }
            stateCommentsCount = (stateCommentsCount - 1 - replyCount).coerceAtLeast(0)
            stateRatingCount = (stateRatingCount - 1 - replyCount).coerceAtLeast(0)

            EventBus.getDefault().post(EventCommentRemove(oneId, commentEntity))
        } else {
            // 移除回复
            val commentIndex = stateDisplayComments.indexOfFirst {
                // Despite its name, commentIndex is the thread's first reply, not the Comment
                // entry.
                it is CommentDisplayItem.Reply &&
                        it.comment == commentEntity
            }
            val replyIndex = stateDisplayComments.indexOfFirst {
                it is CommentDisplayItem.Reply && it.reply == commentReplyEntity
            }
            val isExpand = commentReplyEntity.isExpand.value
            if (isExpand) {
                // If the removed reply held the marker, it passes to the reply above it in the
                // same thread; if it was the first reply, the Comment just above is collapsed
                // instead. Example: Comment at 4, replies at 5–7: removing 7 marks 6, removing 5
                // collapses 4.
                if (replyIndex - 1 >= commentIndex) {
                    (stateDisplayComments[replyIndex - 1] as CommentDisplayItem.Reply).reply.isExpand.value =
                        true
                } else {
                    (stateDisplayComments[commentIndex - 1] as CommentDisplayItem.Comment).comment.isExpand.value =
                        false
                }
            }
            // Removes by index, so replyIndex must have been found.
            stateDisplayComments.removeAt(replyIndex)
            commentEntity.countState.intValue -= 1
            stateCommentsCount = (stateCommentsCount - 1).coerceAtLeast(0)
            // Unlike the add paths, this event carries the already decreased count.
            EventBus.getDefault()
                .post(EventCommentUpdate(commentEntity, stateCommentsCount))
        }
    }

    /**
     * 置顶
     */
    fun featuredComment(
        reviewId: String,
        featured: Boolean,
        sort: Long,
        result: (Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            // Errors go to FalseFlagNotifier and emitted values to BooleanFlowCollector, both
            // built with the caller's result callback.
            repository.likeReview(oneId, reviewId, featured, sort)
                .catch(FalseFlagNotifier(result))
                .collect(BooleanFlowCollector(result))
        }
    }

    /**
     * 删除评论（异步）
     * @param reviewId 评论id
     * @param result 结果
     */
    fun delComment(
        reviewId: String,
        result: (String?) -> Unit
    ) {
        viewModelScope.launch {
            // Errors go to DeleteErrorCallback and emitted values to EmptyMessageCollector, both
            // built with the caller's result callback; the display list is not changed here.
            repository.deleteReview(oneId, reviewId)
                .catch(DeleteErrorCallback(result))
                .collect(EmptyMessageCollector(result))
        }
    }

    /**
     * 展开或折叠
     */
    fun expandComment(commentEntity: CommentEntity, commentReplyEntity: CommentReplyEntity?) {
        // 该评论第一条回复的索引
        val replyIndex =
            stateDisplayComments.indexOfFirst {
                // With no Reply entry for the comment there is nothing to show, so the call
                // returns.
                it is CommentDisplayItem.Reply && it.comment == commentEntity
            }.takeIf { it >= 0 } ?: return

        // Null reply is the first expand from the comment row; a non-null reply is a later expand
        // from the reply carrying the marker.
        if (commentReplyEntity == null) {
            commentEntity.isExpand.value = true
            val compose = stateDisplayComments[replyIndex] as CommentDisplayItem.Reply
            val isTopReply = compose.reply.top
            // A top reply at the head of the thread is shown in addition to the next three.
            if (isTopReply) {
                compose.visibility.value = true
            }

            val lastReplyIndex =
                stateDisplayComments.indexOfLast { it is CommentDisplayItem.Reply && it.comment == commentEntity }
                    .takeIf { it >= 0 } ?: return

            val topHidden = if (isTopReply) 1 else 0
            // Example: first reply at 5 is top, last at 12: firstIndex 6, targetIndex min(8, 12) =
            // 8, items 5–8 become visible and 8 gets the marker. Without a top reply, 5–7 are
            // shown.
            val firstIndex = replyIndex + topHidden

            if (firstIndex > lastReplyIndex) return

            val showReplyNum = 2
            val targetIndex = minOf(firstIndex + showReplyNum, lastReplyIndex)

            for (i in firstIndex..targetIndex) {
                (stateDisplayComments[i] as CommentDisplayItem.Reply).visibility.value = true
            }
            (stateDisplayComments[targetIndex] as CommentDisplayItem.Reply).reply.isExpand.value =
                true
        } else {
            // The clicked reply must be in the thread; otherwise nothing changes.
            val currentReplyIndex = stateDisplayComments.indexOfFirst { it is CommentDisplayItem.Reply && it.comment == commentEntity && it.reply == commentReplyEntity }
            if (currentReplyIndex < 0) return

            val currentLastReplyIndex = stateDisplayComments.indexOfLast { it is CommentDisplayItem.Reply && it.comment == commentEntity }
            if (currentLastReplyIndex < 0) return

            val showReplyNum = 10

            val count = currentLastReplyIndex - currentReplyIndex
            // Defaults to 1 when no entry exists for the comment; loadReplies below gets this
            // value plus one.
            val countApi = replyTotalCounts[commentEntity.reviewId] ?: 1
            var isDelayed = replyLoadDelayed[commentEntity.reviewId] ?: false
            // Below ten replies and not yet delayed, it shows a loading state, waits 500 ms, marks
            // the comment delayed and calls itself; that call goes to the final branch, since
            // isDelayed is then true.
            if (commentEntity.countState.value < 10 && !isDelayed) {
                (stateDisplayComments[currentReplyIndex] as CommentDisplayItem.Reply).reply.isLoading.value = true
                viewModelScope.launch {
                    delay(500)
                    replyLoadDelayed[commentEntity.reviewId] = true
                    expandComment(commentEntity, commentReplyEntity)
                }
            } else if (count < showReplyNum && !isDelayed) {
                (stateDisplayComments[currentReplyIndex] as CommentDisplayItem.Reply).reply.isLoading.value = true
                viewModelScope.launch {
                    // The thread's replies from its first to its last are merged with the page.
                    val firstReplyIndex = stateDisplayComments.indexOfFirst {
                        it is CommentDisplayItem.Reply && it.comment == commentEntity
                    }
                    // Requests up to ten replies; the indices passed to ReplyMerger and
                    // ReplyLoadingResetter were read before the request started.
                    repository.loadReplies(oneId, commentEntity.reviewId, countApi + 1, showReplyNum)
                        .catch(ReplyLoadingResetter(this@SelriTroViewModel, commentEntity, currentReplyIndex))
                        .collect(ReplyMerger(this@SelriTroViewModel, firstReplyIndex, currentLastReplyIndex, commentEntity, countApi, currentReplyIndex))
                }
            } else {
                (stateDisplayComments[currentReplyIndex] as CommentDisplayItem.Reply).reply.isLoading.value = false
                (stateDisplayComments[currentReplyIndex] as CommentDisplayItem.Reply).reply.isExpand.value = false

                // Shadows the outer value of 10 for this branch.
                val showReplyNum = 9

                // 找到新的可见范围
                val firstIndex = currentReplyIndex
                // Shows the clicked reply and up to nine after it, then moves the marker to the
                // last one shown. Example: clicked 8, last 30: 8–17 visible, marker on 17.
                val lastIndex = minOf(firstIndex + showReplyNum, currentLastReplyIndex)

                if (firstIndex <= lastIndex) {
                    for (i in firstIndex..lastIndex) {
                        (stateDisplayComments[i] as CommentDisplayItem.Reply).visibility.value =
                            true
                    }

                    // 只在最后可见的项上显示展开
                    (stateDisplayComments[lastIndex] as CommentDisplayItem.Reply).reply.isExpand.value =
                        true
                }
            }
        }
    }

    /**
     * 折叠回复列表
     */
    fun closeComment(commentEntity: CommentEntity, commentReplyEntity: CommentReplyEntity): Int {
        // As in removeCommend, commentIndex here is the thread's first reply.
        val commentIndex = stateDisplayComments.indexOfFirst {
            it is CommentDisplayItem.Reply && it.comment == commentEntity
        }
        val replyIndex = stateDisplayComments.indexOfFirst {
            it is CommentDisplayItem.Reply && it.comment == commentEntity && it.reply == commentReplyEntity
        }
        (stateDisplayComments[replyIndex] as CommentDisplayItem.Reply).reply.isExpand.value =
            false
        // Example: first reply at 5, clicked at 24: firstIndex 15, so 15–24 are hidden, the marker
        // goes to 14 and 14 is returned. Clicked at 12: firstIndex 3 is not past 5, so 5–12 are
        // hidden, the Comment at 4 collapses and 4 is returned.
        val firstIndex = replyIndex - 9
        if (firstIndex > commentIndex) {
            // 隐藏本次展开的回复
            for (i in firstIndex..replyIndex) {
                (stateDisplayComments[i] as CommentDisplayItem.Reply).visibility.value =
                    false
            }
            val skipNum = 1
            (stateDisplayComments[firstIndex - skipNum] as CommentDisplayItem.Reply).reply.isExpand.value =
                true
            return firstIndex - skipNum
        } else {
            // 隐藏该评论的全部回复
            for (i in commentIndex..replyIndex) {
                (stateDisplayComments[i] as CommentDisplayItem.Reply).visibility.value =
                    false
            }
            (stateDisplayComments[commentIndex - 1] as CommentDisplayItem.Comment).comment.isExpand.value =
                false
            // The return value is the index of the item that now holds the expand state.
            return commentIndex - 1
        }
    }

    /**
     * Sends one exposure event per reviewId; ReviewVoteCache.addReviewId returning false means the
     * id was already recorded and nothing is sent.
     */
    fun trackCommentExpose(
        reviewId: String,
        isReply: Boolean,
        content: String?,
        identifyType: Int?,
        ir: Int,
        trackParams: Map<String, Any>? = null
    ) {
        // 同一条评论只上报一次
        if (!ReviewVoteCache.addReviewId(reviewId)) {
            return
        }
        // An ir value of 1 marks the comment as top; any other value does not.
        val isTop = ir == 1
        viewModelScope.launch {
            TrackCommentExposeLaunch(identifyType, isReply, content, isTop, reviewId, trackParams).run()
        }
    }

    /**
     * Undoes both init registrations and cancels the scope, which also drops any delayed loads or
     * stored support votes still pending in it.
     */
    public override fun onCleared() {
        super.onCleared()
        // 注销 EventBus
        EventBus.getDefault().unregister(this)
        loginStateListener?.let { AccountManager.unRegisterLoginStateChanged(it) }
        viewModelScope.cancel()
    }

    /**
     * 监听评论举报通过事件，自动删除本地整段评论
     * - 命中主评论：删除主评论 + 其所有回复
     * - 命中回复：删除该回复（并同步父评论的 isExpand/位置）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentReportRemoved(event: EventCommentReportRemove) {
        // Events for other oneId values are ignored, since each thread's model receives every
        // posted event.
        if (event.oneId != oneId) return

        val targetComment = stateDisplayComments
            .firstOrNull { it is CommentDisplayItem.Comment && it.comment.reviewId == event.reviewId }
            ?.let { (it as CommentDisplayItem.Comment) }
        val targetCommentEntity = targetComment?.comment
        // A matching comment removes itself and every Reply under it; the counters are left
        // unchanged.
        if (targetCommentEntity != null) {
            stateDisplayComments.removeAll {
                (it is CommentDisplayItem.Comment && it.comment == targetCommentEntity) ||
                        (it is CommentDisplayItem.Reply && it.comment == targetCommentEntity)
            }
            return
        }

        val targetReply = stateDisplayComments
            .firstOrNull { it is CommentDisplayItem.Reply && it.reply.reviewId == event.reviewId }
            ?.let { (it as CommentDisplayItem.Reply) }
        // Same marker handoff as in removeCommend, with extra checks so a missing reply or thread
        // causes no index error.
        if (targetReply != null) {
            val commentIndex = stateDisplayComments.indexOfFirst {
                it is CommentDisplayItem.Reply && it.comment == targetReply.comment
            }
            val replyIndex = stateDisplayComments.indexOf(targetReply)
            val isExpand = targetReply.reply.isExpand.value
            if (replyIndex >= 0 && isExpand) {
                if (replyIndex - 1 >= commentIndex && commentIndex >= 0) {
                    (stateDisplayComments[replyIndex - 1] as CommentDisplayItem.Reply).reply.isExpand.value =
                        true
                } else if (commentIndex > 0) {
                    (stateDisplayComments[commentIndex - 1] as CommentDisplayItem.Comment).comment.isExpand.value =
                        false
                }
            }
            // Removed by identity of the display item, not by index.
            stateDisplayComments.remove(targetReply)
        }
    }

    companion object
}
