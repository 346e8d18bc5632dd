/*
 * Opens the comment input dialog, filled from the view model's episode, chapter, position and
 * scene, and wires its submit callback to post a new comment. The callback launches on the
 * constructor's scope, not on the one passed to invoke, so posting is bound to that scope's
 * lifetime. Inside that coroutine the signed-in user's profile is copied into a CommentEntity and
 * added through the view model. Only then is the shared input text cleared and the dialog
 * dismissed.
 */
package comment.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.comment.CommentInputManager
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the comment input dialog; a submitted comment is added to the list
 * and the input is cleared and dismissed.
 */
class CommentSendLauncher(
    private val model: CommentViewModel,
    private val context: Context,
    private val inputState: MutableState<String>,
    private val allowMedia: Boolean,
    private val scope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // inputState is handed to the dialog as its text state, and the same instance is reset
        // after a successful add.
        CommentInputManager.showInputDialogWithDefaults(
            context = context,
            oneId = model.oneId,
            episodeId = model.episodeId,
            currentChapter = model.mChapter,
            position = model.mPosition,
            scene = model.mParams,
            state = inputState,
            allowMedia = allowMedia
        ) { content, reference, images, mentions ->
            launchComment(scope, model, inputState, content, reference, images, mentions)
        }
    }

    /**
     * Each submission launches its own coroutine, so two quick submits produce two independent
     * adds.
     */
    private fun launchComment(
        scope: CoroutineScope,
        model: CommentViewModel,
        state: MutableState<String>,
        content: String,
        reference: String,
        images: List<String>,
        mentions: List<String>
    ) {
        scope.launch {
            // Without a signed-in user the coroutine ends here: nothing is added, the text stays,
            // and dismissInput is not called.
            val info = AccountManager.getUserInfo() ?: return@launch
            // Missing profile fields fall back to 0 or empty strings. The topic choice is read at
            // submit time, not when the dialog was opened.
            model.addComment(
                entity = CommentEntity.create(
                    oneId = model.oneId,
                    content = content,
                    userId = info.userId ?: 0,
                    userName = info.userName ?: "",
                    avatarUrl = info.avatarUrl ?: "",
                    reference = reference,
                    choice = model.currentTopicChoiceForComment(),
                    images = images,
                    mentions = mentions,
                    avatarFrame = info.avatarFrame,
                    identityType = info.identifyType,
                    badgeLogoName = info.badgeLogoNameStr,
                    badgeId = info.badgeId,
                    identifyLevel = info.identifyLevel
                ),
                authorExtraInfo = null,
                hotInteractionPanel = null
            )
            // Runs only after addComment returns, so if adding throws, the typed text is kept and
            // the dialog is not dismissed.
            state.value = ""
            CommentInputManager.dismissInput()
        }
    }
}
