/*
 * Opens the reply input dialog for a comment. When the dialog hands back the typed content, author
 * source, @ names and chosen images, it builds a reply entity and adds it under that comment
 * through the view model. The reply is built in a new coroutine on the given scope, so invoke
 * returns once the dialog is opened and the submit work runs later on that scope.
 */
package selritro.ui

import android.content.Context
import app.selritro.SelriTroInputManager
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.SourceUser
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 回复对话框处理
 */
private class ReplyDialogLambda(
    private val context: Context,
    private val model: SelriTroViewModel,
    private val entity: CommentEntity,
    private val scope: CoroutineScope,
) : suspend () -> Unit {
    override suspend fun invoke() {
        SelriTroInputManager.openReplyDialog(
            context = context,
            resourceId = model.oneId,
            targetId = entity.reviewId,
            hint = "回复@" + entity.name,
            content = entity.documents,
            source = entity.ir
        ) { content, source, atNames, selectedImages ->
            scope.launch {
                // Without user info the launch ends quietly: no reply is added and the dialog is
                // not dismissed.
                val userInfo = AccountManager.getUserInfo() ?: return@launch

                // Both parentId and targetId are the comment's reviewId, so the reply is tied to
                // the top-level comment; a missing user id, name or avatar defaults to 0 or an
                // empty string.
                val reply = CommentReplyEntity.create(
                    resourceId = model.oneId,
                    documents = content,
                    userId = userInfo.userId ?: 0L,
                    name = userInfo.userName ?: "",
                    icon = userInfo.avatarUrl ?: "",
                    parentId = entity.reviewId,
                    targetId = entity.reviewId,
                    sourceUser = SourceUser(entity.userId, entity.name, entity.icon),
                    at = atNames,
                    ir = source,
                    images = selectedImages,
                    avatarFrame = userInfo.avatarFrame,
                    identifyType = userInfo.identifyType,
                    badgeName = userInfo.badgeLogoNameStr,
                    badgeId = userInfo.badgeId,
                    identifyLevel = userInfo.identifyLevel
                )

                model.addComment(entity, reply, null)

                // Dismissal comes only after addComment returns, so the dialog stays open while it
                // runs.
                SelriTroInputManager.dismissDialog()
            }
        }
    }
}
