/*
 * Merges one fetched page of replies for a parent comment into the flat display list. Replies that
 * are reported for model.oneId or already displayed are dropped. The survivors are combined with
 * the existing replies in startIndex..lastIndex, deduplicated by reviewId, and written back over
 * that range with the pinned reply first. It then records the reply count and whether more pages
 * remain, resets the flags on the item at replyIndex, and reveals up to ten replies from there.
 * The indices must still match the list when emit runs, since each cast to Reply throws otherwise.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import androidx.compose.runtime.mutableStateOf

import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity

import app.comment.CommentReportManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class ReplyMerger(
    private val model: SelriTroViewModel,
    private val startIndex: Int,
    private val lastIndex: Int,
    private val entity: CommentEntity,
    private val replyCount: Int,
    private val replyIndex: Int
) : FlowCollector<List<CommentReplyEntity>> {

    override suspend fun emit(value: List<CommentReplyEntity>) = mergeReplies(value)

    suspend fun mergeReplies(replies: List<CommentReplyEntity>) {
        // Waits 300 ms before touching the list, the same pause the failure path uses.
        delay(300)

        // 过滤已举报评论
        val reportedIds = CommentReportManager.loadReportedFilmReviews(model.oneId)
        val filteredReplies = replies.filter { it.reviewId !in reportedIds }
        val replyItems = filteredReplies.map {
            CommentDisplayItem.Reply(entity, it, mutableStateOf(false))
        }

        val filteredItems = replyItems.filter { newReply ->
            model.stateDisplayComments.none {
                it is CommentDisplayItem.Reply && it.reply.reviewId == newReply.reply.reviewId
            }
        }

        // 合并已有回复与新回复
        if (filteredItems.isNotEmpty()) {
            // The range includes lastIndex, so subList ends at lastIndex + 1. Any non-reply items
            // in the range are lost when it is rewritten.
            val existingReplies = model.stateDisplayComments.subList(startIndex, lastIndex + 1)
                .filterIsInstance<CommentDisplayItem.Reply>()

            val merged = (existingReplies + filteredItems)
                .distinctBy { it.reply.reviewId }
                .let { list ->
                    // 置顶回复移到最前
                    val topIndex = list.indexOfFirst { it.reply.top }
                    // Example: a pinned reply at position 2 of [a, b, p] gives [p, a, b]. A
                    // position of 0 or -1 leaves the order unchanged.
                    if (topIndex > 0) listOf(list[topIndex]) + list.filterIndexed { i, _ -> i != topIndex }
                    else list
                }

            model.stateDisplayComments.subList(startIndex, lastIndex + 1).clear()
            model.stateDisplayComments.addAll(startIndex, merged)
        }

        model.replyTotalCounts[entity.reviewId] = replyCount + 1
        // A page with fewer than 10 loaded replies is treated as the last one.
        model.replyLoadDelayed[entity.reviewId] = replies.size < 10

        // 找到最后一条回复的位置
        val finalExpandIndex = model.stateDisplayComments.indexOfLast {
            it is CommentDisplayItem.Reply && it.comment == entity
        }

        // 更新展开状态
        val expandIndex = replyIndex
        (model.stateDisplayComments[expandIndex] as CommentDisplayItem.Reply).reply.isLoading.value = false
        (model.stateDisplayComments[expandIndex] as CommentDisplayItem.Reply).reply.isExpand.value = false

        // 显示回复
        if (finalExpandIndex > replyIndex) {
            // Example: with replyIndex 4 and the last reply at 20, end is 13. Items 4 to 13 are
            // shown, and item 13 carries the expand flag.
            val end = minOf(replyIndex + 9, finalExpandIndex)
            for (i in replyIndex..end) {
                (model.stateDisplayComments[i] as CommentDisplayItem.Reply).visibility.value = true
            }
            (model.stateDisplayComments[end] as CommentDisplayItem.Reply).reply.isExpand.value = true
        }
    }
}
