/*
 * Reports an exposure for one comment list item when both the passed flag state and
 * isCommentVisible are true. A top-level comment is tracked with isReply false. A reply is tracked
 * with isReply true only if isReplyVisible is also true, and any other item kind is ignored. Both
 * cases go through the view model's trackCommentExpose with the same extras.
 */
package selritro.ui

import androidx.compose.runtime.State
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel

/**
 * 回复可见性追踪效果类
 */
private class ReplyVisibilityEffect(
    private val isCommentVisible: Boolean,
    private val item: CommentDisplayItem,
    private val model: SelriTroViewModel,
    private val trackParams: Map<String, Any?>,
    private val isReplyVisible: Boolean,
    private val flagState: State<Boolean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The flag state is read at invoke time, while both visibility booleans are fixed when the
        // object is built.
        if (flagState.isStateTrue() && isCommentVisible) {
            when (item) {
                is CommentDisplayItem.Comment -> {
                    // 评论曝光
                    model.trackCommentExpose(
                        reviewId = item.comment.reviewId,
                        isReply = false,
                        content = item.comment.documents,
                        identifyType = item.comment.identifyType,
                        source = item.comment.ir,
                        extras = trackParams,
                    )
                }
                is CommentDisplayItem.Reply -> {
                    // A reply needs both the comment visibility and its own visibility to be
                    // tracked.
                    if (isReplyVisible) {
                        // 回复曝光
                        model.trackCommentExpose(
                            reviewId = item.reply.reviewId,
                            isReply = true,
                            content = item.reply.documents,
                            identifyType = item.reply.identifyType,
                            source = item.reply.ir,
                            extras = trackParams,
                        )
                    }
                }
                else -> {}
            }
        }
    }
}
