/*
 * Lets the user write a top-level comment, but only after enough of the current item appears in
 * play history. On submit it builds a comment from the logged-in user's profile and adds it to the
 * view model. It then marks the state as committed, closes the dialog and starts follow-up work.
 */
package selritro.ui

import android.content.Context
import app.collect.CollectAndHistoryManager
import app.selritro.SelriTroInputManager
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadCommentsTask(
  private val viewModel: SelriTroViewModel,
  private val context: Context,
  private val scope: CoroutineScope
) {
  suspend fun execute() {
    val histotory = CollectAndHistoryManager.loadPlayHistory(viewModel.oneId)
    // A missing history counts as -1. Number 3 or -1 shows the toast and stops, while 4 or more
    // opens the input.
    if ((histotory?.number ?: -1) <= 3) {
      CustomToastUtil.showTop(context, "观看3集即可评论")
      return
    }
    SelriTroInputManager.showInput(
        context = context,
        oneId = viewModel.oneId
    ) { documents: String, star: Int, tag: String, pics: List<String> ->
      launchSubmit(
          scope = scope,
          viewModel = viewModel,
          documents = documents,
          star = star,
          tag = tag,
          pics = pics
      )
    }
  }
  
  companion object {
    private fun launchSubmit(
      scope: CoroutineScope,
      viewModel: SelriTroViewModel,
      documents: String,
      star: Int,
      tag: String,
      pics: List<String>
    ) {
      scope.launch {
        // Without user info the coroutine ends quietly, nothing is added, and the dialog stays
        // open.
        val userInfo = AccountManager.getUserInfo() ?: return@launch
        val comment = CommentEntity.create(
            viewModel.oneId,
            documents,
            userInfo.userId ?: 0,
            userInfo.userName ?: "",
            userInfo.avatarUrl ?: "",
            tag,
            star,
            pictures = pics,
            avatarFrame = userInfo.avatarFrame,
            identifyType = userInfo.identifyType,
            nicknameIdentifyString = userInfo.badgeLogoNameStr,
            badgeId = userInfo.badgeId
        )
        // Passing null for both reply arguments adds a plain comment. The reply path passes the
        // parent comment, the answered reply and the new reply instead.
        viewModel.addComment(comment, null, null)
        viewModel.setStateHasCommit(true)
        SelriTroInputManager.dismissDialog()
        // Follow-up work runs in the outer scope, not in this coroutine's own scope
        scope.launch { onCommentCommitted(star, viewModel) }
      }
    }
  }
}
