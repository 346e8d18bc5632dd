/*
 * Opens the comment input dialog for the view model's current oneId and episodeId. Each submission
 * from the dialog becomes a CommentEntity, which is added through the view model inside the given
 * scope. The draft text lives in the shared newCommentText state. The dialog receives that state,
 * and it is cleared only after a submission has been added.
 */
package comment.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.comment.CommentInputManager

class CommentEditorLauncher(
    private val viewModel: CommentViewModel,
    private val context: Context,
    private val newCommentText: MutableState<String>,
    private val isSmallMode: Boolean,
    private val scope: CoroutineScope
) {
    fun open() {
        CommentInputManager
            .showInputDialogWithDefaults(
                context = context,
                oneId = viewModel.oneId,
                episodeId = viewModel.episodeId,
                extras = viewModel.mParams?.mapValues { it.value.toString() },
                inputText = newCommentText,
                fullScreen = isSmallMode
            ) { content, referenceId, tags, imageUrls ->
                scope.launch {
                    // If there is no user info, the coroutine ends here, so nothing is added, the
                    // draft is kept and the dialog stays open.
                    val userInfo = AccountManager.getUserInfo() ?: return@launch
                    val comment: CommentEntity = CommentEntity.create(
                        viewModel.oneId,
                        content,
                        userInfo.userId ?: 0L,
                        userInfo.userName ?: "",
                        userInfo.avatarUrl ?: "",
                        referenceId,
                        0,
                        viewModel.currentTopicChoiceForComment(),
                        tags,
                        imageUrls,
                        userInfo.avatarFrame,
                        userInfo.identifyType,
                        userInfo.badgeLogoNameStr,
                        userInfo.badgeId,
                        userInfo.identifyLevel
                    )
                    viewModel.addComment(comment, null, null)
                    // The draft is cleared only after addComment, so the next open starts empty.
                    newCommentText.value = ""
                    CommentInputManager.dismissInput()
                }
            }
    }
}
