/*
 * Acts as the catch handler for a reply load. After a 300 ms pause, it sets replyLoadDelayed for
 * the parent comment and clears isLoading on the reply at index. That index must still point at a
 * Reply item, or the cast throws.
 */
package com.torrerex.storyline.biz_mainpage.main.selritro

import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class ReplyLoadingResetter(
    private val model: SelriTroViewModel,
    private val entity: CommentEntity,
    private val index: Int
) : suspend (FlowCollector<*>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<*>, e: Throwable) {
        delay(300)
        model.replyLoadDelayed[entity.reviewId] = true
        (model.stateDisplayComments[index] as CommentDisplayItem.Reply).reply.isLoading.value = false
    }
}
