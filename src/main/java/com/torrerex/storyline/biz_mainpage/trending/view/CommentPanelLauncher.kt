/*
 * Opens the comment input dialog for the holder's current episode and, once a comment is
 * published, notifies the rest of the app. launch passes the ids, the playback position, the
 * remote prompt and settings, and the tracking params to CommentInputManager. Its onSuccess
 * callback calls postCommentEvent, which closes the input, destroys picture-in-picture and posts
 * an EventComment. The count it posts is read from the holder when the callback fires, not at
 * launch: a commentCount of 12 gives 13, and no current episode gives 1.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.View
import androidx.compose.runtime.mutableStateOf
import com.torrerex.storyline.base_data.main.entity.EventComment
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import app.comment.CommentInputManager
import app.comment.PictureInPictureHelper
import app.config.RemoteConfigManager
import events.EventDispatcher

/**
 * 评论面板启动器
 * <p>
 * 封装启动评论输入面板和处理评论事件的逻辑
 */
class CommentPanelLauncher(
    private val view: View,
    private val holder: DetailViewHolder
) {

    fun launch() {
        // With no current episode, the episode id falls back to an empty string and the chapter to
        // 1, and each launch creates a new empty text state.
        CommentInputManager.showInputDialogWithDefaults(
            context = view.context,
            videoId = holder.getVideoId(),
            episodeOneId = holder.currentEpisode?.episodeOneId ?: "",
            replyCommentId = null,
            config = RemoteConfigManager.getCommentPrompt(),
            replyUserName = null,
            text = mutableStateOf(""),
            chapterNumber = holder.currentEpisode?.playOrder ?: 1,
            progress = holder.viewModel.getPendingPosition(),
            trackParams = buildMap {
                // traceKv is put first, so putAll replaces it if the episode params carry the same
                // key.
                put("traceKv", holder.viewModel.getPlayerInfo().traceKv)
                holder.currentEpisode?.toTrackParams()?.let {
                    // If there is no current episode, or toTrackParams returns null, only traceKv
                    // is sent.
                    putAll(it)
                }
            },
            isFullScreen = false,
            autoShowKeyboard = true,
            commentSettings = RemoteConfigManager.getCommentSettings(),
            onSuccess = { text, title, imageList, mentionedUserIds ->
                // 发布评论成功回调
                postCommentEvent(holder, text, title, imageList, mentionedUserIds)
            }
        )
    }

    /**
     * 发送评论事件
     */
    private fun postCommentEvent(
        holder: DetailViewHolder,
        text: String,
        title: String?,
        imageList: List<*>,
        mentionedUserIds: List<*>
    ) {
        // 关闭键盘
        CommentInputManager.dismissInput()

        // 销毁画中画
        PictureInPictureHelper.getInstance(holder.itemView.context).destroy()

        // 通知评论数变化
        EventDispatcher.getDefault().post(
            EventComment(
                holder.getVideoId(),
                holder.currentEpisode?.episodeOneId ?: "",
                (holder.currentEpisode?.commentCount ?: 0) + 1
            )
        )
    }
}
