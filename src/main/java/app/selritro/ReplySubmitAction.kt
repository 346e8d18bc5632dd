/*
 * Creates a reply entity from the signed-in user and links it to both the parent comment and the
 * reply being answered. It hands the entity to the view model together with both of them and
 * closes the input dialog.
 */
package app.selritro

import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.SourceUser
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel

class ReplySubmitAction(
    private val viewModel: SelriTroViewModel,
    private val content: String,
    private val item: CommentDisplayItem.Comment,
    private val reply: CommentReplyEntity,
    private val region: String,
    private val position: Int,
    private val pictures: List<String>
) {
    suspend operator fun invoke() {
        // With no signed-in user nothing is added and the dialog is left open.
        val user = AccountManager.getUserInfo() ?: return
        // The parent comment's reviewId and the answered reply's reviewId both go in. The answered
        // reply's userId, name and icon become the SourceUser.
        val newReply = CommentReplyEntity.create(
            viewModel.oneId, content, user.userId ?: 0L, user.userName ?: "",
            user.avatarUrl ?: "", item.comment.reviewId, reply.reviewId,
            SourceUser(reply.userId, reply.name, reply.icon),
            region, position, null, pictures, emptyList(),
            user.avatarFrame, user.identifyType, user.badgeLogoNameStr,
            user.badgeId, user.identifyLevel
        )
        // Unlike a top-level comment, this sets no commit flag and starts no counter update.
        viewModel.addComment(item.comment, reply, newReply)
        SelriTroInputManager.dismissDialog()
    }
}
