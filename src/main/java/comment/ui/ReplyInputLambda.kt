/*
 * Opens a reply dialog aimed at one top-level comment and, on submit, builds a reply from the
 * logged-in user's profile and adds it under that comment. Each invocation gets its own empty text
 * state. The submit callback runs in the scope passed at construction. After addComment it clears
 * that state and dismisses the input, in that order.
 */
package comment.ui

import android.content.Context

import androidx.compose.runtime.mutableStateOf

import app.comment.CommentInputManager

import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.SourceUser
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 打开回复一级评论的输入框，提交后把回复加入该评论下
 */
class ReplyInputLambda(
    private val model: CommentViewModel,
    private val entity: CommentEntity,
    private val context: Context,
    private val fullScreen: Boolean,
    private val scope: CoroutineScope
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // A new state on every invocation means each reply dialog starts empty and never shares
        // text with the main comment input.
        val inputTextState = mutableStateOf("")
        // The top-level comment's reviewId is the reply target, and the hint is built from its
        // author's name. mapValues turns each mParams value into a string. A null mParams stays
        // null.
        CommentInputManager.showInputDialogWithDefaults(
            context,
            model.oneId,
            model.episodeId,
            entity.reviewId,
            "回复@${entity.name}",
            entity.documents,
            entity.ir,
            model.mChapter,
            model.mPosition,
            model.mParams?.mapValues { it.value.toString() },
            inputTextState,
            fullScreen = fullScreen
        ) { text, replyTo, topicIds, topicNames ->
            scope.launch {
                // With no user info the coroutine ends quietly. Nothing is added, and the text and
                // dialog are left as they are.
                val user = AccountManager.getUserInfo() ?: return@launch
                // entity.reviewId fills both id positions because the reply answers the top-level
                // comment itself. A missing userId becomes 0L, and a missing name or avatar
                // becomes an empty string.
                val commentReply = CommentReplyEntity.create(
                    model.oneId,
                    text,
                    user.userId ?: 0L,
                    user.userName.orEmpty(),
                    user.avatarUrl.orEmpty(),
                    entity.reviewId,
                    entity.reviewId,
                    SourceUser(entity.userId, entity.name, entity.icon),
                    replyTo,
                    userChoice = model.currentTopicChoiceForComment(),
                    picList = topicIds,
                    emojiList = topicNames,
                    avatarFrame = user.avatarFrame,
                    identifyType = user.identifyType,
                    badgeLogoNameStr = user.badgeLogoNameStr,
                    badgeId = user.badgeId,
                    identifyLevel = user.identifyLevel
                )
                // The null third argument marks this as a direct reply to the comment, with no
                // nested reply being answered.
                model.addComment(entity, commentReply, null)
                // Clearing happens only after addComment returns, so a failure there leaves the
                // typed text in place.
                inputTextState.value = ""
                CommentInputManager.dismissInput()
            }
        }
    }
}
