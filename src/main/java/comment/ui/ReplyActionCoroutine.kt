/*
 * Handles the action on a reply by first requiring login; logged-out users get only the login
 * prompt. For a logged-in user who authored the reply, it sets showMyActionDialog. For any other
 * user, it shows the report panel on the right when isCheck is true, or a bottom sheet otherwise,
 * for the reply's reviewId.
 */
package comment.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import app.comment.CommentReportManager
import kotlinx.coroutines.CoroutineScope

class ReplyActionCoroutine(
    private val context: Context,
    private val isDarkMode: Boolean,
    private val viewModel: CommentViewModel,
    private val it: CommentReplyEntity,
    private val showMyActionDialog: MutableState<Boolean>,
    private val isCheck: Boolean,
    private val expandedReply: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // The reply's userId is compared against the current user id in the view model to tell
            // the author apart.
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
            // expandedReply is passed false after either outcome, only while logged in.
            setReplyActionExpanded(expandedReply, false)
        } else {
            AccountManager.login(context, isDarkMode)
        }
    }
}
