/*
 * Handles a successful comment send as a flow collector: each emitted CommentAddData clears the
 * saved draft text, pictures and stickers in CommentInputManager, passes the new comment to the
 * onSuccess callback, hides the input and shows a toast. It then builds a tracking event from the
 * trimmed content, the reply state and the last page info, waits one second, and shows a
 * once-per-day dialog when the result reports today's sign-in as finished.
 */
package app.comment

import android.content.Context
import android.content.res.Configuration
import app.collect.EasterEggDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.CommentAddData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * 评论发送成功后清空草稿、提示并上报埋点。
 */
internal class CommentSendCollector(
    private val content: String,
    private val pictures: List<String>,
    private val stickers: List<String>,
    private val overlay: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
) : FlowCollector<CommentAddData> {

    override suspend fun emit(value: CommentAddData) {
        sendComment(value)
    }

    suspend fun sendComment(commentData: CommentAddData) {
        // The draft is reset before the callback runs, so the callback never sees the old draft in
        // the manager.
        CommentInputManager.submitText(text = "")
        CommentInputManager.submitPictures(picSet = emptySet())
        CommentInputManager.submitEmojis(emojiList = emptyList())
        // The callback is optional and gets the trimmed text, but the picture and sticker lists
        // are passed unchanged.
        CommentInputManager.onSuccess?.invoke(commentData.commentId, content.trim(), pictures, stickers)
        CommentInputManager.setInputShown(false)
        // Overlay mode shows the toast on the given context; otherwise it uses the application
        // context.
        if (overlay) {
            CustomToastUtil.showOverlayTop(context, "发送成功", 0, 11)
        } else {
            CustomToastUtil.showTop(Utils.getApp(), "发送成功")
        }

        // Any orientation other than portrait or landscape is reported as "Undefined".
        val orientation = Utils.getApp().resources.configuration.orientation
        val screenStatus =
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "Portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "Landscape"
                else -> "Undefined"
            }
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val trimDialogue = content.trim()

        // The branch order decides the type. Text with both pictures and stickers gives
        // "text_picture". Pictures and stickers without text give "picture". For content "  hi "
        // with one sticker and no pictures, the result is "text_sticker". No content at all gives
        // an empty string.
        val ct = when {
            trimDialogue.isNotEmpty() && pictures.isNotEmpty() -> "text_picture"
            trimDialogue.isNotEmpty() && stickers.isNotEmpty() -> "text_sticker"
            pictures.isNotEmpty() -> "picture"
            stickers.isNotEmpty() -> "sticker"
            trimDialogue.isNotEmpty() -> "text"
            else -> ""
        }
        // "page" and "from_page" are null when there is no last page info.
        val commentSend = mutableMapOf(
            "page" to lastPageInfo?.get("page"),
            "from_page" to (lastPageInfo?.get("from_page")),
            "content" to trimDialogue,
            // 是否回复:
            "is_reply" to (CommentInputManager.replyTo != null),
            "from_comment_content" to (CommentInputManager.replyTo), // 被回复的内容
            "item_chapter" to (CommentInputManager.commentCount),
            "item_position" to (CommentInputManager.replyCount),
            "comment_area_type" to if (CommentInputManager.isFullScreen) "outside_normal_comment" else "normal_comment",
            "user_identity" to AccountManager.getUserIdentity(),
            "screen_status" to screenStatus,
            "content_type" to ct,
        )
        // These fields are added only for replies. "comment_source" is "d" only when navBarColor
        // is 1.
        if (CommentInputManager.replyTo != null) {
            commentSend["comment_source"] = if (CommentInputManager.navBarColor == 1) "d" else "user" // 评论者来源
            CommentInputManager.reviewId?.let { commentSend["comment_id"] = it } // 评论id
        }
        // Extras are merged last, so they overwrite any built-in key with the same name.
        CommentInputManager.extras?.also { commentSend.putAll(it) }
        OneTrackAnalytics.track("content_item_comment_send", commentSend)
        // Suspends this collector for one second before the sign-in check.
        delay(1000)

        if (commentData.isFinishTodaySingIn) {
            ActivityUtils.getTopActivity()?.also {
                EasterEggDialog.showOncePerDay(it)
            }
        }
    }
}
