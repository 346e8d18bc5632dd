/*
 * Opens the comment input dialog for the owner's current video and episode. After a comment is
 * posted, it closes the input, destroys the picture-in-picture helper and posts an EventComment on
 * the EventBus with the raised comment count. open keeps no state between calls, so it can run on
 * each user request.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.View
import androidx.compose.runtime.mutableStateOf
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import app.comment.CommentInputManager
import app.comment.PictureInPictureHelper
import app.config.RemoteConfigManager
import org.greenrobot.eventbus.EventBus

/**
 * 评论区打开器：显示输入弹窗并回填评论计数。
 *
 * 依赖：[CommentInputManager]、[RemoteConfigManager]、[toTrackParams]、
 * [PictureInPictureHelper]、[EventBus]、[EventComment]
 */
class CommentOpener(
    private val view: View,
    private val owner: IconDrawables,
) {
    fun open() {
        // A fresh empty caption-type state is made on each call, so a caption choice from one
        // dialog does not carry into the next.
        val captionTypeState = mutableStateOf("")
        // Without an episode the one-id falls back to empty and the play order to 1. videoInfo
        // starts with traceKv and then merges the episode's track params, which replace traceKv if
        // they hold that key. The posted count is read from the episode when the comment succeeds,
        // not when the dialog opens, and is raised by one: 7 becomes 8, or 1 with no episode.
        CommentInputManager.showInputDialogWithDefaults(
            context = view.context,
            videoId = owner.videoId,
            videoOneId = owner.episode?.episodeOneId ?: "",
            null,
            commentPrompt = RemoteConfigManager.commentPrompt,
            null,
            playOrder = owner.episode?.playOrder ?: 1,
            currentPosition = owner.viewModel.pendingPosition,
            videoInfo = mutableMapOf<String, Any>(
                "traceKv" to owner.viewModel.videoSize.traceKv,
            ).apply { owner.episode?.toTrackParams()?.let { putAll(it) } },
            captionTypeState = captionTypeState,
            enablePublishComment = false,
            showCaptionFunction = true,
            isDark = RemoteConfigManager.isHomeDarkMode,
            onCommentSuccess = { commentId, content, assetsList, mentionsList ->
                CommentInputManager.dismissInput()
                PictureInPictureHelper.getInstance(owner.itemView.context).destroy()
                EventBus.getDefault().post(
                    EventComment(
                        owner.videoId,
                        owner.episode?.episodeOneId ?: "",
                        (owner.episode?.commentCount ?: 0) + 1,
                    )
                )
            },
        )
    }

}
