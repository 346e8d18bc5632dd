/*
 * Adds a comment whose content, reference, images and mentions were captured at construction, then
 * empties the input text. It runs directly in the caller's coroutine rather than launching its
 * own. It does not dismiss any dialog.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Adds the comment for the signed-in user and clears the input.
 */
class SubmitCommentWithoutTracking(
    private val model: CommentViewModel,
    private val content: String,
    private val reference: String,
    private val images: List<String>,
    private val mentions: List<String>,
    private val inputState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // When no user is signed in, it returns before adding and leaves the input text untouched.
        val info = AccountManager.getUserInfo() ?: return
        // Null profile fields default to 0 or empty strings. The topic choice is read at
        // invocation time, not at construction.
        model.addComment(
            CommentEntity.create(
                oneId = model.oneId,
                reviewId = content,
                userId = info.userId ?: 0,
                name = info.userName ?: "",
                icon = info.avatarUrl ?: "",
                inputText = reference,
                userChoice = model.currentTopicChoiceForComment(),
                picList = images,
                emojiList = mentions,
                avatarFrame = info.avatarFrame,
                identifyType = info.identifyType,
                badgeLogoNameStr = info.badgeLogoNameStr,
                badgeId = info.badgeId,
                identifyLevel = info.identifyLevel
            ),
            null,
            null
        )
        // Reached only after addComment returns, so if adding throws, the typed text is kept.
        inputState.value = ""
    }
}
