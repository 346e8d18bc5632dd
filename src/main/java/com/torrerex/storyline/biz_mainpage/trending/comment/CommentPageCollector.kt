/*
 * Applies one loaded comment page to the view model. It updates the count and topic vote, filters
 * reported threads, then appends top, hot and all-comment threads to the display list in that
 * order. Every append first checks the shared addedReviewIds set, so a comment or reply is never
 * shown twice, whether it came from this page or an earlier one. It also finds the linked thread,
 * records its index and highlight status, and posts events when the count changes or a requested
 * comment is not found.
 */
package com.torrerex.storyline.biz_mainpage.trending.comment

import androidx.compose.runtime.mutableStateOf
import app.comment.CommentReportManager
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentRespData
import event.HighlightCommentMissingEvent
import kotlinx.coroutines.flow.FlowCollector
import org.greenrobot.eventbus.EventBus

// 加载评论列表成功

class CommentPageCollector(
    private val viewModel: CommentViewModel
) : FlowCollector<CommentRespData> {
    override suspend fun emit(value: CommentRespData) {
        // A null count is treated as 0. The count event is posted only when the total differs from
        // the stored one.
        val count = value.commentCount ?: 0
        if (count != viewModel.stateCommentsCount) {
            viewModel.stateCommentsCount = count
            EventBus.getDefault().post(
                EventComment(viewModel.oneId, viewModel.episodeId, viewModel.stateCommentsCount)
            )
        }
        viewModel.stateTopicInfo = value.topicInfo
        // A missing topic, or a choice of 0 or less, is stored as null.
        viewModel.stateUserChoice = value.topicInfo?.choice?.takeIf { it > 0 }
        viewModel.stateTopicVoteAdjustedLocally = false

        val blockedIds = CommentReportManager.loadReportedComments(viewModel.episodeId)
        val topComments = viewModel.filterBlockedCommentThreads(value.top ?: emptyList(), blockedIds)
        val hotComments = viewModel.filterBlockedCommentThreads(value.hot ?: emptyList(), blockedIds)
        val allComments = viewModel.filterBlockedCommentThreads(value.allComments ?: emptyList(), blockedIds)
        viewModel.topReviewIds = topComments.map { it.reviewId }.toSet()
        viewModel.replaceTopicAnchorsFromAllComments(allComments)

        // Records where each new top or hot thread starts in the display list. A linked comment
        // found later in allComments then points at that earlier position instead of at the end of
        // the list.
        val threadPositions = mutableMapOf<Any?, Int>()
        topComments.forEach {
            if (!viewModel.addedReviewIds.contains(it.reviewId)) {
                threadPositions[it.reviewId] = viewModel.stateDisplayComments.size
            }
            addCommentThread(it)
        }
        hotComments.forEach {
            if (!viewModel.addedReviewIds.contains(it.reviewId)) {
                threadPositions[it.reviewId] = viewModel.stateDisplayComments.size
            }
            addCommentThread(it)
            it.isHot = true
        }

        // 定位到的评论下是否有定位到的回复
        var replyLinked = false
        var highlightFound = false
        var linkedComment: CommentEntity? = null
        for ((index, comment) in allComments.withIndex()) {
            // 在指定位置插入评价入口
            if (allComments.size > 5 && index == viewModel.mEvaluateIndex.toInt() &&
                System.currentTimeMillis() > viewModel.mLastEvaluateShowTime
            ) {
                // The evaluate entry goes just before the comment at index mEvaluateIndex. This
                // happens only when the page has more than 5 threads, the show time has passed and
                // no reviewId is being located. Example: with 8 threads and index 3, the entry
                // precedes the fourth thread if that thread is new.
                if (viewModel.reviewId.isNullOrEmpty()) {
                    viewModel.stateDisplayComments.add(CommentDisplayItem.Evaluate())
                }
            }
            val isLinked = comment.isLink == 1
            if (isLinked) {
                // The index is taken before the append below, or from the top or hot position.
                viewModel.mHighlightCommentIndex =
                    threadPositions[comment.reviewId] ?: viewModel.stateDisplayComments.size
                if (comment.reply?.any { it.isLink == 1 } == true) {
                    replyLinked = true
                }
                highlightFound = true
                linkedComment = comment
            }
            // Threads already placed from the top or hot lists are skipped here, so each thread
            // appears once, in the first section that holds it.
            if (!viewModel.addedReviewIds.contains(comment.reviewId)) {
                viewModel.addedReviewIds.add(comment.reviewId)
                viewModel.stateDisplayComments.add(CommentDisplayItem.Comment(comment))
                val replies = comment.reply
                if (replies != null) {
                    for ((replyIndex, reply) in replies.withIndex()) {
                        if (isLinked && reply.isLink == 1 && !replyLinked) {
                            replyLinked = true
                        }
                        if (!viewModel.addedReviewIds.contains(reply.reviewId)) {
                            viewModel.addedReviewIds.add(reply.reviewId)
                            // Only the first reply keeps its top flag. For replies [A top, B top],
                            // A stays top and B ends with top false.
                            reply.top = reply.top && replyIndex == 0
                            viewModel.stateDisplayComments.add(
                                CommentDisplayItem.Reply(comment, reply, mutableStateOf(false))
                            )
                        }
                    }
                }
            }
        }
        // Expansion runs only after the whole list is built. linkedComment is the last linked
        // thread found, while replyLinked may have been set by any linked thread.
        if (linkedComment != null && replyLinked) {
            viewModel.expandComment(linkedComment, null)
        }
        // When a reviewId is set, the status is 1 whenever no linked reply was seen, even if no
        // linked comment was found at all.
        viewModel.mHighlightCommentStatus = when {
            viewModel.reviewId.isNullOrEmpty() -> 0
            replyLinked -> 2
            else -> 1
        }
        viewModel.stateRequestLoading = false
        viewModel.hasNext = value.hasNext == true
        viewModel.hasPrevious = value.hasPrev == true
        viewModel.latestId = value.latestId
        viewModel.oldestId = value.oldestId
        viewModel.refreshTopicItem()
        // A pending read event is sent here once, with whether the page has topic info. The flag
        // is cleared before the call.
        if (viewModel.pendingReadTracking) {
            viewModel.pendingReadTracking = false
            viewModel.trackContentItemCommentRead(value.topicInfo != null)
        }
        // 需要定位的评论不在列表中
        if (!viewModel.reviewId.isNullOrEmpty() && !highlightFound) {
            EventBus.getDefault().post(HighlightCommentMissingEvent())
        }
    }

    /**
     * Used only for top and hot threads. If the thread is already added, its replies are skipped
     * too, and reply top flags are left unchanged, unlike in the allComments loop.
     */
    private fun addCommentThread(comment: CommentEntity) {
        if (!viewModel.addedReviewIds.contains(comment.reviewId)) {
            viewModel.addedReviewIds.add(comment.reviewId)
            viewModel.stateDisplayComments.add(CommentDisplayItem.Comment(comment))
            comment.reply?.forEach { reply ->
                if (!viewModel.addedReviewIds.contains(reply.reviewId)) {
                    viewModel.addedReviewIds.add(reply.reviewId)
                    viewModel.stateDisplayComments.add(
                        CommentDisplayItem.Reply(comment, reply, mutableStateOf(false))
                    )
                }
            }
        }
    }
}
