/*
 * Opens the comment input dialog for a new top-level comment on the current item. When the user
 * submits, it passes the text, position, region and pictures to CommentSubmitAction on the view
 * model's scope.
 */
package app.selritro

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommentInputAction(
    private val context: Context,
    private val viewModel: SelriTroViewModel,
    private val owner: SelriTroManager,
    private val position: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The constructor's position only seeds the dialog; the position given to
        // launchCommentSubmit is the one the dialog returns, which shadows it.
        SelriTroInputManager.show(
            context, viewModel.oneId, null, null, null,
            0, false, owner.trackParams, position
        ) { content, position, region, pictures ->
            launchCommentSubmit(viewModel, content, position, region, pictures)
        }
    }

    private fun launchCommentSubmit(
        viewModel: SelriTroViewModel,
        content: String,
        position: Int,
        region: String,
        pictures: List<String>
    ) {
        // Runs on viewModelScope, not the invoke scope, so submission lives as long as the view
        // model.
        viewModel.viewModelScope.launch {
            CommentSubmitAction(viewModel, content, region, position, pictures)()
        }
    }
}
