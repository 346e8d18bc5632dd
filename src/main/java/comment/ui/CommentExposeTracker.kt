/*
 * Reports an exposure for one comment-list entry when run as a suspend block. A top-level comment
 * is reported whenever the visibility gate passes. A reply is reported only when isReplyTracked is
 * also set. Any other entry type reports nothing.
 */
package comment.ui

import androidx.compose.runtime.State
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import kotlinx.coroutines.CoroutineScope

class CommentExposeTracker(
    private val item: CommentDisplayItem,
    private val model: CommentViewModel,
    private val isReplyTracked: Boolean,
    private val visible: State<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The gate is checked before either branch, so no report is sent while isExposeVisible
        // rejects the current visible state.
        if (!isExposeVisible(visible)) return
        if (item is CommentDisplayItem.Comment) {
            model.trackCommentExpose(
                reviewId = item.comment.reviewId,
                isReply = false,
                documents = item.comment.documents,
                ir = item.comment.ir,
                identifyType = item.comment.identifyType
            )
        } else if (item is CommentDisplayItem.Reply && isReplyTracked) {
            // This branch is reached only for a reply with isReplyTracked true, and it reports
            // with isReply = true.
            model.trackCommentExpose(
                reviewId = item.reply.reviewId,
                isReply = true,
                documents = item.reply.documents,
                ir = item.reply.ir,
                identifyType = item.comment.identifyType
            )
        }
    }
}
