/*
 * Opens the input dialog to answer a reply nested under a displayed comment. It finds the parent
 * comment and then the reply by their review ids. On submit it runs ReplySubmitAction on the view
 * model's scope.
 */
package app.selritro

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReplySubCommentAction(
    private val viewModel: SelriTroViewModel,
    private val context: Context,
    private val owner: SelriTroManager,
    private val commentReviewId: String,
    private val replyReviewId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val item = viewModel.stateDisplayComments.firstOrNull {
            it is CommentDisplayItem.Comment && it.comment.reviewId == commentReviewId
        } as? CommentDisplayItem.Comment ?: return
        // A null reply list, or no reply with replyReviewId, ends the action silently, just as a
        // missing parent comment does.
        val reply = item.comment.reply?.firstOrNull { it.reviewId == replyReviewId } ?: return

        // The dialog targets the reply's own reviewId, author, documents and ir, while the parent
        // item is kept for the submission.
        SelriTroInputManager.show(
            context, viewModel.oneId, reply.reviewId,
            "回复@" + reply.name, reply.documents, reply.ir, false, owner.trackParams
        ) { content, position, region, pictures ->
            viewModel.viewModelScope.launch {
                ReplySubmitAction(viewModel, content, item, reply, region, position, pictures)()
            }
        }
    }
}
