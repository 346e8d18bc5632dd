/*
 * Handles an action on a reply. A logged-out user gets the login flow, and no state changes. For a
 * logged-in user, a reply they wrote sets state to true, while anyone else's reply opens the
 * report dialog. In both of these cases flagState is then passed to setFlagViaN1 with false.
 */
package selritro.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.selritro.ReportDialogHelper
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel

internal class ReplyActionTask(
  private val context: Context,
  private val viewModel: SelriTroViewModel,
  private val reply: CommentReplyEntity,
  private val state: MutableState<Boolean>,
  private val flagState: MutableState<Boolean>
) {
  suspend fun execute() {
    if (AccountManager.isLogin()) {
      // The reply counts as the user's own when its userId equals the view model's current
      // stateUserId.
      if (viewModel.stateUserId.longValue == reply.userId) {
        state.value = true
      } else {
        ReportDialogHelper.showReportDialog(
            context, viewModel.oneId, reply.reviewId
        )
      }
      setFlagViaN1(flagState, false)
    } else {
      AccountManager.login(context)
    }
  }
}
