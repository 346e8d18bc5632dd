/*
 * Builds a reply to a displayed comment from the signed-in account and the target comment's data,
 * adds it through the view model and closes the input dialog. The class is itself a suspending
 * function over a CoroutineScope, so an instance can be passed straight to launch as its block,
 * and each launch runs invoke once.
 */
package app.selritro

import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.SourceUser
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 回复某条评论
 */
class ReplyCommentSender(
    private val viewModel: SelriTroViewModel,
    private val content: String,
    private val comment: CommentDisplayItem.Comment,
    private val sourceId: String,
    private val sourceType: Int,
    private val pictures: List<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no signed-in user the method returns before building anything, so no reply is added
        // and the input dialog stays open.
        val user = AccountManager.getUserInfo() ?: return
        val oneId = viewModel.oneId
        // Missing account fields fall back to 0 or an empty string, the target comment's reviewId
        // is used for both commentId and sourceCommentId, and its author becomes the SourceUser.
        val reply = CommentReplyEntity.create(
            oneId = oneId,
            reviewId = content,
            userId = user.userId ?: 0,
            name = user.userName ?: "",
            icon = user.avatarUrl ?: "",
            commentId = comment.comment.reviewId,
            sourceCommentId = comment.comment.reviewId,
            sourceUser = SourceUser(
                userId = comment.comment.userId,
                name = comment.comment.name,
                icon = comment.comment.icon
            ),
            inputText = sourceId,
            vote = sourceType,
            picList = pictures,
            avatarFrame = user.avatarFrame,
            identifyType = user.identifyType,
            badgeLogoNameStr = user.badgeLogoNameStr,
            badgeId = user.badgeId,
            identifyLevel = user.identifyLevel,
        )
        // The reply is attached under the outer comment of the display item, and the dialog is
        // dismissed only after this call returns.
        viewModel.addComment(this.comment.comment, reply, null)
        SelriTroInputManager.dismissDialog()
    }
}
