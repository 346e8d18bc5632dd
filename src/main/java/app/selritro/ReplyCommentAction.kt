/*
 * Looks up a displayed comment by review id and opens the input dialog as a reply to it. The
 * prompt names the comment's author. On submit it launches ReplyCommentSender on the view model's
 * scope, carrying the found item and the dialog's input.
 */
package app.selritro

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReplyCommentAction(
    private val viewModel: SelriTroViewModel,
    private val context: Context,
    private val owner: SelriTroManager,
    private val reviewId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the first Comment item with a matching reviewId is used; if none matches, no dialog
        // opens.
        val item = viewModel.stateDisplayComments.firstOrNull {
            it is CommentDisplayItem.Comment && it.comment.reviewId == reviewId
        } as? CommentDisplayItem.Comment ?: return

        // The prompt puts the reply marker before the author's name, and the target comment's
        // documents and ir are passed through to the dialog.
        SelriTroInputManager.show(
            context, viewModel.oneId, item.comment.reviewId,
            "回复@" + item.comment.name, item.comment.documents,
            item.comment.ir, false, owner.trackParams
        ) { content, position, region, pictures ->
            submitReply(item, content, position, region, pictures)
        }
    }

    private fun submitReply(
        item: CommentDisplayItem.Comment,
        content: String,
        position: Int,
        region: String,
        pictures: List<String>
    ) {
        // ReplyCommentSender is handed over directly as the coroutine block, so it must itself be
        // a suspend function of CoroutineScope.
        viewModel.viewModelScope.launch(
            block = ReplyCommentSender(viewModel, content, item, region, position, pictures)
        )
    }
}
