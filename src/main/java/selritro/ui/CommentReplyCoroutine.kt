/*
 * Opens the comment input so the user can answer an existing reply under a comment, and on submit
 * adds a new reply built from the logged-in user's profile. execute shows the dialog with a hint
 * naming the answered reply's author. The submit callback passes the entered text, star, tag and
 * pictures to launchReply, which runs in the caller's scope. The new reply links to the parent
 * comment's reviewId and to the answered reply's reviewId and author.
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

internal class CommentReplyCoroutine(
  private val context: Context,
  private val viewModel: SelriTroViewModel,
  private val reply: CommentReplyEntity,
  private val scope: CoroutineScope,
  private val comment: CommentEntity
) {
  fun execute() {
    SelriTroInputManager.showInput(
        context = context,
        oneId = viewModel.oneId,
        reviewId = reply.reviewId,
        hint = "回复@${reply.name}",
        matchBody = reply.documents,
        ir = reply.ir
    ) { documents, star, tag, pics ->
      launchReply(
          scope = scope,
          viewModel = viewModel,
          comment = comment,
          reply = reply,
          documents = documents,
          star = star,
          tag = tag,
          pics = pics
      )
    }
  }
  
  companion object {
    private fun launchReply(
      scope: CoroutineScope,
      viewModel: SelriTroViewModel,
      comment: CommentEntity,
      reply: CommentReplyEntity,
      documents: String,
      star: Int,
      tag: String,
      pics: List<String>
    ) {
      // The work runs in the scope handed in by the caller, so it is bound to that scope's
      // lifetime rather than to this object's.
      scope.launch {
        // When getUserInfo yields null, no reply is added and the dialog stays open. A missing
        // userId becomes 0, and a missing name or avatar becomes an empty string.
        AccountManager.getUserInfo()?.also { loginInfo ->
          viewModel.addComment(
              comment, reply,
              CommentReplyEntity.create(
                  oneId = viewModel.oneId,
                  documents = documents,
                  userId = loginInfo.userId ?: 0,
                  userName = loginInfo.userName ?: "",
                  icon = loginInfo.avatarUrl ?: "",
                  reviewId = comment.reviewId,
                  sReplyId = reply.reviewId,
                  sourceUser = SourceUser(reply.userId, reply.name, reply.icon),
                  pictures = pics,
                  tag = tag,
                  star = star,
                  avatarFrame = loginInfo.avatarFrame,
                  identifyType = loginInfo.identifyType,
                  nicknameIdentifyString = loginInfo.badgeLogoNameStr,
                  badgeId = loginInfo.badgeId,
                  identifyLevel = loginInfo.identifyLevel
              )
          )
          // The dialog is dismissed only after addComment has been called, so it closes only once
          // a reply has been handed to the view model.
          SelriTroInputManager.dismissDialog()
        }
      }
    }
  }
}
