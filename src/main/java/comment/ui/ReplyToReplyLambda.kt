/*
 * Opens a reply dialog aimed at an existing reply inside a comment thread and, on submit, builds a
 * new reply and adds it to the thread of the owning comment. Each invocation gets its own empty
 * text state. The target id, hint and source user come from the reply being answered. The thread
 * id comes from entity.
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
 * 打开回复某条回复的输入框，提交后把回复加入所属评论下
 */
class ReplyToReplyLambda(
    private val model: CommentViewModel,
    private val reply: CommentReplyEntity,
    private val context: Context,
    private val fullScreen: Boolean,
    private val scope: CoroutineScope,
    private val entity: CommentEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // A fresh state per invocation keeps each dialog's text separate from the other inputs.
        val inputTextState = mutableStateOf("")
        // reply.reviewId is the target, so the dialog addresses the nested reply, not the
        // top-level comment. mParams values are stringified by mapValues, and a null map stays
        // null.
        CommentInputManager.showInputDialogWithDefaults(
            context,
            model.oneId,
            model.episodeId,
            reply.reviewId,
            "回复@${reply.name}",
            reply.documents,
            reply.ir,
            model.mChapter,
            model.mPosition,
            model.mParams?.mapValues { it.value.toString() },
            inputTextState,
            fullScreen = fullScreen
        ) { text, replyTo, topicIds, topicNames ->
            scope.launch {
                // If no user info is available, the coroutine returns early. The reply is not
                // added, and the dialog is neither cleared nor dismissed.
                val user = AccountManager.getUserInfo() ?: return@launch
                // entity.reviewId and reply.reviewId fill the two id positions, unlike
                // ReplyInputLambda, which repeats the comment's id. SourceUser holds the answered
                // reply's author. A missing userId falls back to 0L.
                val commentReply = CommentReplyEntity.create(
                    model.oneId,
                    text,
                    user.userId ?: 0L,
                    user.userName.orEmpty(),
                    user.avatarUrl.orEmpty(),
                    entity.reviewId,
                    reply.reviewId,
                    SourceUser(reply.userId, reply.name, reply.icon),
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
                // The answered reply goes in as the middle argument and the new reply as the
                // third. ReplyInputLambda passes the new reply second and null third.
                model.addComment(entity, reply, commentReply)
                // The text is reset and the input dismissed only after addComment has run.
                inputTextState.value = ""
                CommentInputManager.dismissInput()
            }
        }
    }
}
