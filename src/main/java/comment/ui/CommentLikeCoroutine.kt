/*
 * Handles a tap on a comment's action entry. A logged-in author of the comment gets the own-action
 * dialog. Any other logged-in user gets the report UI for the comment's review id in the current
 * episode: a right-side panel when isCheck is true, a bottom sheet otherwise. A logged-out user is
 * sent to login.
 */
package comment.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import app.comment.CommentReportManager
import kotlinx.coroutines.CoroutineScope

class CommentLikeCoroutine(
    private val context: Context,
    private val isDarkMode: Boolean,
    private val viewModel: CommentViewModel,
    private val it: CommentEntity,
    private val showMyActionDialog: MutableState<Boolean>,
    private val isCheck: Boolean,
    private val expanded: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // Authorship is decided by comparing the viewer id held in the view model with the
            // comment's userId.
            if (viewModel.myUserIdState.longValue == it.userId) {
                showMyActionDialog.value = true
            } else {
                if (isCheck) {
                    CommentReportManager.showRightPanel(
                        viewModel,
                        context,
                        viewModel.episodeId,
                        it.reviewId
                    )
                } else {
                    CommentReportManager.showBottomSheet(
                        viewModel,
                        context,
                        viewModel.episodeId,
                        it.reviewId
                    )
                }
            }
            // Runs after either branch, but only for logged-in users, so the comment menu stays as
            // it is when login is shown.
            setCommentMenuExpanded(expanded, false)
        } else {
            AccountManager.login(context, isDarkMode)
        }
    }
}
