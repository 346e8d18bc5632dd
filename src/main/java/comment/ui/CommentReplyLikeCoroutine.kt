/*
 * Handles a tap on a reply's action entry. When the logged-in viewer wrote the reply, it raises
 * the own-action dialog flag. Otherwise it opens the report UI keyed by the episode and the
 * reply's reviewId: a right panel if isCheck is true, a bottom sheet if not. Logged-out users are
 * routed to login.
 */
package comment.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import app.comment.CommentReportManager
import kotlinx.coroutines.CoroutineScope

class CommentReplyLikeCoroutine(
    private val context: Context,
    private val isDarkMode: Boolean,
    private val viewModel: CommentViewModel,
    private val it: CommentReplyEntity,
    private val showMyActionDialog: MutableState<Boolean>,
    private val isCheck: Boolean,
    private val expanded: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            // The viewer id comes from the view model's state, so it must be set for the author
            // check to match.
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
            // The reply menu state is passed false only on the logged-in path, after the dialog
            // flag or report UI has been handled.
            setReplyMenuExpanded(expanded, false)
        } else {
            AccountManager.login(context, isDarkMode)
        }
    }
}
