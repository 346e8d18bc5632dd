/*
 * Builds a comment from the signed-in user and the dialog input and adds it to the view model. It
 * then marks the state as committed, closes the input dialog and schedules a vote count update.
 */
package app.selritro

import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.launch

class CommentSubmitAction(
    private val viewModel: SelriTroViewModel,
    private val content: String,
    private val region: String,
    private val position: Int,
    private val pictures: List<String>
) {
    suspend operator fun invoke() {
        // With no signed-in user nothing is added and the dialog stays open.
        val user = AccountManager.getUserInfo() ?: return
        // A missing user id, name or avatar falls back to 0 or an empty string.
        val entity = CommentEntity.create(
            viewModel.oneId, content, user.userId ?: 0L, user.userName ?: "",
            user.avatarUrl ?: "", region, position, 0,
            pictures, emptyList(), user.avatarFrame, user.identifyType,
            user.badgeLogoNameStr, user.badgeId, user.identifyLevel
        )
        viewModel.addComment(entity, null, null)
        viewModel.stateHasCommit = true
        SelriTroInputManager.dismissDialog()
        // The counter update runs in its own coroutine, so invoke returns without waiting for its
        // delay.
        Unit.let { viewModel.viewModelScope.launch { SupportCountUpdateAction(position, viewModel)() } }
    }
}
