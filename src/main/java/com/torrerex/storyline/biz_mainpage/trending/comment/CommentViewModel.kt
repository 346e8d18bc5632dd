package com.torrerex.storyline.biz_mainpage.trending.comment

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.comment.CommentReportManager
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentRespData
import com.torrerex.storyline.base_data.video.entity.CommentReplayRespData
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch

class CommentViewModel {

    // ------------------------------“评论列表”相关数据---------------------------------
    /** 所有评论内容（展示用，包含主评论和回复） */
    val stateDisplayComments: SnapshotStateList<CommentDisplayItem> = mutableStateListOf()
    /** 所有回复数据流 */
    private val _replyFlow = MutableSharedFlow<Triple<Int, CommentEntity, CommentReplayRespData>>()    // Int 主评论位置，CommentEntity 主评论，CommentReplayRespData 回复内容
    /** 主评论展开状态 map（key: reviewId） */
    private val expandedTopLevels: SnapshotStateMap<Int, Boolean> = mutableStateMapOf()
    /** 主评论当前已加载的回复页码 map（key: reviewId） */
    private val replyPageNumbers: SnapshotStateMap<Int, Int> = mutableStateMapOf()
    /** 主评论已加载全所有的回复 key: reviewId */
    private val replyLoadedFlags = mutableMapOf<Int, Boolean>()

    // ------------------------------“评论区”相关数据---------------------------------
    /** 评论区加载中状态 */
    var stateLoadNextLoading by mutableStateOf(false)
        private set
    /** 评论区单个主题（如：周边信息）UI数据实体 */
    internal var stateTopicUiState: PeripheralUiState? by mutableStateOf(null)

    /** 用户选择，回复接口返回大于0的值时更新 */
    var stateUserChoice by mutableStateOf(0)

    // ------------------------------“评论剧友互动”相关数据---------------------------------
    /** 是否处于回复模式 */
    var stateInReplyMode by mutableStateOf(false)
    /** 互动-回复目标 */
    var stateReplyTarget by mutableStateOf<CommentEntity?>(null)
    /** 互动-回复目标 的回复 */
    var stateReplyTargetReply by mutableStateOf<CommentReplyEntity?>(null)
    private val _showReplyUI = MutableStateFlow(false)
    val showReplyUI = _showReplyUI
    fun setReplyUIVisible(visible: Boolean) {
        _showReplyUI.value = visible
    }
    fun setReplyUIVisible() {
        // This no-argument overload toggles visibility instead of setting it.
        _showReplyUI.value = !_showReplyUI.value
    }

    // ------------------------------“顶部标签区”相关数据---------------------------------
    /** 播放中页面，顶部标签列表中排行标签ID */
    private lateinit var rankingShortDramaCoverId: String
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



    // 当前剧集ID，用于读取已举报的评论
    var episodeId: String = ""

    fun provideReplyFlow(): MutableSharedFlow<Triple<Int, CommentEntity, CommentReplayRespData>> = _replyFlow

    fun getExpandedTopLevels(): SnapshotStateMap<Int, Boolean> = expandedTopLevels

    fun provideInReplyMode(): Boolean = stateInReplyMode

    fun provideDisplayComments(): List<CommentDisplayItem> = stateDisplayComments

    fun provideTopicUiState(): PeripheralUiState? = stateTopicUiState

    /** 加载下一页评论，过滤已举报及已展示的评论后追加 */
    suspend fun provideOnCommentLoad(commentFlow: Flow<CommentRespData>) {
        // Only one page load runs at a time. The flag is cleared on failure and after each emitted
        // page, so a flow that ends without emitting or failing leaves it set.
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
                // Drops incoming comments whose reviewId is already shown, either as a top-level
                // comment or as a reply, so paging never shows one comment twice.
                val incomingComments = filteredComments.filter { comment ->
                    stateDisplayComments.none {
                        (it is CommentDisplayItem.Comment && it.comment.reviewId == comment.reviewId) ||
                            (it is CommentDisplayItem.Reply && it.reply.reviewId == comment.reviewId)
                    }
                }
                appendComments(incomingComments)
                stateLoadNextLoading = false
                hasNext = res.hasNext == true
                // The cursor only moves when the server returns a non-empty oldestId. Otherwise
                // the previous cursor is kept for the next request.
                if (!res.oldestId.isNullOrEmpty()) {
                    nextCursor = res.oldestId
                }
                refreshTopicItem()
            }
    }

    /**
     * 将传入的评论内容追加到评论列表的最开始（附带按“置顶状态”排序）
     * 由于stateDisplayComments里可能存在主评论和回复评论，故而需对传入的所有评论求出端点位置，再将传入评论顺位插入
     */
    private fun appendComments(list: List<CommentEntity>) {
        // Counts pinned top-level comments (top != 0). With 2 pinned, new comments are inserted
        // starting at index 2.
        val topComments = stateDisplayComments.filter { it is CommentDisplayItem.Comment && it.comment.top != 0 }
        val insertIndex = topComments.size
        addCommentsFromList(list, stateDisplayComments, insertIndex)
    }

    private fun refreshTopicItem() {
        stateTopicUiState = try {
            // Reading the lateinit field before setRankingShortDramaCoverId would throw, so an
            // empty label content is used until it is set.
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

    /** 收集举报结果：结束回调后提示成功或失败原因 */
    suspend fun collectReportResult(reportFlow: Flow<String>, context: Context, onFinish: () -> Unit) {
        reportFlow
            .catch { throwable ->
                onFinish()
                // Without a connection the offline message wins over the exception's own message.
                // The generic text is only used when the message is null.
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
        deleteFlow
            .catch { throwable ->
                val message = throwable.message
                // Callers treat "" as success, so a failure must never report an empty message and
                // falls back to fixed text.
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
        repliesFlow
            .catch {
                // 请求失败时同样延迟后展开
                delay(300)
                //展开当前评论区域
                replyLoadedFlags[comment.reviewId] = true
                // On failure the comment is marked as fully loaded, which stops further paging for
                // it, and is still expanded after the same 300 ms delay.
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
                // position must be the parent comment's index in stateDisplayComments, and
                // position + 1 must not exceed its size. New replies go directly under the parent,
                // ahead of any already shown.
                stateDisplayComments.addAll(position + 1, newItems)
                // The page advances even when every reply was already shown and none were added.
                replyPageNumbers[comment.reviewId] = pageNumber + 1
                // Emptiness is checked after dropping reported replies but before de-duplication.
                // A page left empty by reports ends loading for this comment.
                replyLoadedFlags[comment.reviewId] = replies.isEmpty()
                refreshTopicItem()
                expandComment(comment, reply)
            }
    }

    /**
     * Collapsing removes every reply under this comment and resets its page to 1, so expanding
     * again reloads from the first page.
     */
    internal fun collapseComment(comment: CommentEntity) {
        expandedTopLevels[comment.reviewId] = false
        replyPageNumbers[comment.reviewId] = 1
        stateDisplayComments.removeIf { it is CommentDisplayItem.Reply && it.comment.reviewId == comment.reviewId }
        refreshTopicItem()
    }
}
