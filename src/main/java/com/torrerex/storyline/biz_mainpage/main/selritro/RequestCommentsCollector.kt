/*
 * Builds the first comment page into the view model. It copies counts from the response, filters
 * out reported threads, then appends hot comments followed by all comments, each with its replies,
 * to stateDisplayComments. addedReviewIds is used to skip duplicates. While appending, it finds
 * the linked comment (isLink == 1) and records its row as the highlight index. If one of that
 * comment's replies is also linked, it expands the thread and shows up to three normal replies. It
 * finishes by setting the highlight status, the loading flag, the paging flags and both cursors.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import androidx.compose.runtime.mutableStateOf
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.SelriTroRespData
import app.comment.CommentReportManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 请求评论列表数据的回调。
 */
internal class RequestCommentsCollector(
    private val viewModel: SelriTroViewModel
) : FlowCollector<SelriTroRespData> {

    /**
     * Nothing here clears stateDisplayComments or addedReviewIds; rows are appended after whatever
     * they already hold.
     */
    private suspend fun applyFirstPage(data: SelriTroRespData) {
        val vm = viewModel
        vm.stateCommentsCount = data.count
        vm.stateRatingCount = data.scoreCount
        // The init values keep the server totals next to the state copies, which start equal to
        // them.
        vm.initSupportCount = data.supportCount
        vm.initDisSupportCount = data.disSupportCount
        vm.stateSupportCount = data.supportCount
        vm.stateDisSupportCount = data.disSupportCount
        vm.stateDefaultSupportCount = data.defaultSupportCount
        vm.stateHasCommit = data.hasCommit

                val blocked = CommentReportManager.loadReportedFilmReviews(vm.oneId)

                // ifEmpty { null } turns an empty hot list into null, so the hot loop below is
                // skipped.
                var hotComments = vm.filterBlockedCommentThreads(
                    data.hot ?: emptyList(),
                    blocked
                ).ifEmpty { null }
                val allComments = vm.filterBlockedCommentThreads(
                    data.allComments ?: emptyList(),
                    blocked
                )

                var highlightParentComment: CommentEntity? = null
                var highlightReplyExpand = false
                // Maps reviewId to the row of its Comment item for hot and regular comments alike,
                // so a linked comment already shown as hot resolves to that row.
                val commentRowIndex = mutableMapOf<Any?, Int>()

                // Hot comments go first; a review id already in addedReviewIds is skipped together
                // with all of its replies.
                hotComments?.forEach { item ->
                    if (!vm.addedReviewIds.contains(item.reviewId)) {
                        vm.addedReviewIds.add(item.reviewId)
                        commentRowIndex[item.reviewId] = vm.stateDisplayComments.size
                        vm.stateDisplayComments.add(CommentDisplayItem.Comment(item))

                        // Replies pass through pinFirstTopReply before being added, and every
                        // Reply row starts hidden.
                        val replies = vm.pinFirstTopReply(item.reply ?: emptyList())
                        replies.forEach { replyEntity ->
                            if (!vm.addedReviewIds.contains(replyEntity.reviewId)) {
                                vm.addedReviewIds.add(replyEntity.reviewId)
                                vm.stateDisplayComments.add(
                                    CommentDisplayItem.Reply(
                                        comment = item,
                                        reply = replyEntity,
                                        visibility = mutableStateOf(false)
                                    )
                                )
                            }
                        }
                        // isHot is set only on comments newly added here, not on hot items skipped
                        // as duplicates.
                        item.isHot = true
                    }
                }

                // The highlight index is the row where this comment was already added, or
                // otherwise the slot where it is appended.
                allComments.forEachIndexed { index, item ->
                    val isHighlightParent = item.isLink == 1
                    // The highlight check runs before the duplicate check, so a linked comment
                    // already shown as hot still sets the index; if several comments are linked,
                    // the last one wins.
                    if (isHighlightParent) {
                        vm.stateHighlightCommentIndex =
                            commentRowIndex[item.reviewId] ?: vm.stateDisplayComments.size
                        highlightParentComment = item
                    }
                    // A linked comment skipped here as a duplicate never has its replies scanned,
                    // so highlightReplyExpand stays false for it.
                    if (!vm.addedReviewIds.contains(item.reviewId)) {
                        vm.addedReviewIds.add(item.reviewId)
                        commentRowIndex[item.reviewId] = vm.stateDisplayComments.size
                        vm.stateDisplayComments.add(CommentDisplayItem.Comment(item))

                        val replies = vm.pinFirstTopReply(item.reply ?: emptyList())
                        replies.forEach { replyEntity ->
                            if (isHighlightParent && replyEntity.isLink == 1 && !highlightReplyExpand) {
                                highlightReplyExpand = true
                            }
                            if (!vm.addedReviewIds.contains(replyEntity.reviewId)) {
                                vm.addedReviewIds.add(replyEntity.reviewId)
                                vm.stateDisplayComments.add(
                                    CommentDisplayItem.Reply(
                                        comment = item,
                                        reply = replyEntity,
                                        visibility = mutableStateOf(false)
                                    )
                                )
                            }
                        }
                    }
                }

                // Runs only when both the linked comment and one of its linked replies were seen.
                if (highlightParentComment != null && highlightReplyExpand) {
                    highlightParentComment!!.isExpand.value = true

                    // This finds the first Reply row of the linked thread, matched by comment
                    // equality, not the row of the comment itself.
                    val parentIndex = vm.stateDisplayComments.indexOfFirst {
                        it is CommentDisplayItem.Reply && it.comment == highlightParentComment
                    }
                    if (parentIndex >= 0) {
                        val firstReply = vm.stateDisplayComments[parentIndex] as CommentDisplayItem.Reply
                        // A first reply flagged top is shown on its own, and the normal replies
                        // start one row later.
                        val hasTop = firstReply.reply.top
                        if (hasTop) {
                            firstReply.visibility.value = true
                        }
                        val firstNormalReplyIndex = parentIndex + (if (hasTop) 1 else 0)
                        val lastReplyIndex = vm.stateDisplayComments.indexOfLast {
                            it is CommentDisplayItem.Reply && it.comment == highlightParentComment
                        }
                        // Example: the first reply at row 7 is top and replies run to row 12, so
                        // normal replies start at 8 and showTo = min(10, 12) = 10. Rows 7 to 10
                        // become visible and row 10's reply gets isExpand true. If the replies end
                        // at row 9, showTo is 9.
                        if (firstNormalReplyIndex >= 0 && lastReplyIndex >= firstNormalReplyIndex) {
                            val showTo =
                                (firstNormalReplyIndex + 2)
                                    .coerceAtMost(lastReplyIndex)
                            for (index in firstNormalReplyIndex..showTo) {
                                (vm.stateDisplayComments[index] as CommentDisplayItem.Reply).visibility.value =
                                    true
                            }
                            (vm.stateDisplayComments[showTo] as CommentDisplayItem.Reply)
                                .reply.isExpand.value = true
                        }
                    }
                }

                // 0：无需高亮；1：高亮回复未找到；2：高亮回复已找到
                vm.stateHighlightCommentStatus =
                    if (!vm.reviewId.isNullOrEmpty()) {
                        // A requested reviewId yields 2 only when a linked reply of the linked
                        // comment was seen, otherwise 1.
                        if (!highlightReplyExpand) 1 else 2
                    } else {
                        0
                    }

                vm.stateRequestLoading = false
                // A null hasNext or hasPrev counts as false. Unlike the previous-page path, both
                // cursors are overwritten here even when the response carries null.
                vm.hasNext = data.hasNext == true
                vm.hasPrevious = data.hasPrev == true
                vm.previousCursor = data.latestId
                vm.nextCursor = data.oldestId
    }

    override suspend fun emit(value: SelriTroRespData) {
        applyFirstPage(value)
    }
}
