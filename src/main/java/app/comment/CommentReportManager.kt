/*
 * Records, per signed-in user and per content ID, which comment, danmaku and film review IDs have
 * been reported, and shows the comment report UI either as a rounded bottom sheet or as a
 * full-height panel on the right. Every load returns an empty set when the content ID is empty or
 * no user ID is available. Every save reads the current set, adds the ID and writes only when the
 * ID is new. Both show methods host CommentReportPanel in a ComposeView. On report success the
 * dialog is dismissed, the ID is saved under the episode's comment key and the view model hides
 * it. The open dialogs are held in two fields that dismissAll closes and each dismiss listener
 * clears.
 */
package app.comment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.foreground.AppForegroundState
import app.config.RemoteConfigManager
import app.res.Color2 as Color
import app.res.Style
import payOneId.BaseDialog
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import trending.view.CommentReportPanel

object CommentReportManager {

    // Sets of reported IDs, stored per user and per content ID
    private val store by lazy { createStore() }

    /**
     * Holds the most recently shown sheet, and is reset to null by that sheet's dismiss listener.
     */
    private var bottomSheet: BottomSheetDialog? = null
    /**
     * Holds the open right panel, and is cleared by its dismiss listener, which also resets the
     * foreground flag.
     */
    private var rightPanel: Dialog? = null

    /**
     * Opened in single-process mode, so the stored sets are not meant to be shared with other
     * processes.
     */
    private fun createStore(): MMKV = MMKV.mmkvWithID("comment_report_block_db", MMKV.SINGLE_PROCESS_MODE)

    private fun currentUserId(): Long? = AccountManager.getUserInfoWithBlock()?.userId

    /**
     * Example: user 42 and episode "e1" give "reported_comment_ids_42_e1", so each user keeps a
     * separate set for each episode.
     */
    private fun reportedCommentKey(userId: Long, episodeId: String) = "reported_comment_ids_${userId}_${episodeId}"

    private fun reportedDanmakuKey(userId: Long, episodeOneId: String) = "reported_danmaku_ids_${userId}_${episodeOneId}"

    private fun reportedSelriTroKey(userId: Long, oneId: String) = "reported_film_review_ids_${userId}_${oneId}"

    fun loadReportedComments(episodeId: String): Set<String> {
        if (episodeId.isEmpty()) return emptySet()
        val userId = currentUserId() ?: return emptySet()
        // A key that has never been written decodes to null, and the elvis operator turns that
        // into an empty set.
        return store.decodeStringSet(reportedCommentKey(userId, episodeId)) ?: emptySet()
    }

    fun loadReportedDanmaku(episodeOneId: String): Set<String> {
        if (episodeOneId.isEmpty()) return emptySet()
        val userId = currentUserId() ?: return emptySet()
        return store.decodeStringSet(reportedDanmakuKey(userId, episodeOneId)) ?: emptySet()
    }

    fun loadReportedFilmReviews(oneId: String): Set<String> {
        if (oneId.isEmpty()) return emptySet()
        val userId = currentUserId() ?: return emptySet()
        return store.decodeStringSet(reportedSelriTroKey(userId, oneId)) ?: emptySet()
    }

    fun saveReportedComment(episodeId: String, reviewId: String) {
        if (episodeId.isEmpty() || reviewId.isEmpty()) return
        val userId = currentUserId() ?: return
        val key = reportedCommentKey(userId, episodeId)
        // Copies the loaded set so it can be changed before writing it back; loading first keeps
        // IDs that were saved earlier.
        val current = loadReportedComments(episodeId).toMutableSet()
        // add returns false for a duplicate, which skips the write. Example: with {"a"} stored,
        // saving "a" writes nothing, while saving "b" writes {"a","b"}.
        if (current.add(reviewId)) {
            store.encode(key, current)
        }
    }

    /**
     * Uses the same read-add-write steps as saveReportedComment, but stores the ID under the film
     * review key for oneId.
     */
    fun saveReportedSelriTro(oneId: String, reviewId: String) {
        if (oneId.isEmpty() || reviewId.isEmpty()) return
        val userId = currentUserId() ?: return
        val key = reportedSelriTroKey(userId, oneId)
        val current = loadReportedFilmReviews(oneId).toMutableSet()
        if (current.add(reviewId)) {
            store.encode(key, current)
        }
    }

    /**
     * Uses the same steps, but stores the ID under the danmaku key for episodeOneId.
     */
    fun saveReportedDanmaku(episodeOneId: String, reviewId: String) {
        if (episodeOneId.isEmpty() || reviewId.isEmpty()) return
        val userId = currentUserId() ?: return
        val key = reportedDanmakuKey(userId, episodeOneId)
        val current = loadReportedDanmaku(episodeOneId).toMutableSet()
        if (current.add(reviewId)) {
            store.encode(key, current)
        }
    }

    fun showBottomSheet(
        commentViewModel: CommentViewModel,
        context: Context,
        episodeId: String,
        reviewId: String
    ) {
        // Any non-Activity context, or an empty review or episode ID, returns without showing
        // anything.
        if (context !is Activity) return
        if (reviewId.isEmpty()) return
        if (episodeId.isEmpty()) return
        // Overwrites the field, so only this latest sheet can be reached by dismissAll.
        val dialog = BottomSheetDialog(context, Style.BottomSheetDialog).apply {
            bottomSheet = this
        }
        val view = ComposeView(context).apply {
            setContent {
                val shape = RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 24.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp
                )
                // Chooses the sheet background from the remote dark-mode flag, and the panel
                // inside reads the same flag.
                val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
                val colorResId = if (isDarkMode) Color.color_0xFF1A1A1A else Color.color_0xFFFFFFFF
                Box(
                    modifier = Modifier
                        .clip(shape)
                        .background(colorResource(colorResId))
                ) {
                    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
                    CommentReportPanel(
                        commentViewModel = commentViewModel,
                        context = context,
                        episodeId = episodeId,
                        reviewId = reviewId,
                        isDark = isDarkMode,
                        showHandle = true,
                        showClose = false,
                        onReportSuccess = {
                            reportAndHideFromSheet(
                                dialog,
                                episodeId,
                                reviewId,
                                commentViewModel
                            )
                        }
                    )
                }
            }
        }
        // The width of -1 equals MATCH_PARENT, so the sheet spans the screen width and its height
        // wraps the Compose content.
        dialog.setContentView(view, ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT))
        bottomSheet?.show()
        // The listener is attached after show and clears the field when the sheet closes by any
        // route.
        bottomSheet?.setOnDismissListener {
            bottomSheet = null
        }
    }

    /**
     * Closes whichever of the two dialogs the fields still hold; a field that is null is skipped.
     */
    fun dismissAll() {
        bottomSheet?.dismiss()
        rightPanel?.dismiss()
    }

    fun showRightPanel(
        commentViewModel: CommentViewModel,
        context: Context,
        episodeId: String,
        reviewId: String
    ) {
        if (context !is Activity) return
        if (reviewId.isEmpty()) return
        if (episodeId.isEmpty()) return
        val dialog = BaseDialog(context, Style.FullScreenDialog)
        // Converts 392dp to pixels for the window layout. Example: at density 2.0 this gives 784
        // px, matching the 392.dp width of the Compose box.
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            392f,
            context.resources.displayMetrics
        ).toInt()
        val view = ComposeView(context).apply {
            setContent {
                val shape = RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 0.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 24.dp
                )
                Box(
                    modifier = Modifier
                        .width(392.dp)
                        .fillMaxHeight()
                        .clip(shape)
                        .background(colorResource(Color.play_right_comment_bg))
                ) {
                    // The right panel is always drawn in dark style, whatever the remote dark-mode
                    // flag says.
                    val isDarkMode = true
                    CommentReportPanel(
                        commentViewModel = commentViewModel,
                        context = context,
                        episodeId = episodeId,
                        reviewId = reviewId,
                        isDark = isDarkMode,
                        values = PaddingValues(12.dp, 0.dp, 12.dp, 12.dp),
                        showHandle = false,
                        showClose = true,
                        onClose = { dismissRightPanel(dialog) },
                        onReportSuccess = { reportAndHideFromPanel(dialog, episodeId, reviewId, commentViewModel) }
                    )
                }
            }
        }
        dialog.setContentView(view)
        dialog.window?.run {
            setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.END)
            setWindowAnimations(Style.RightSlideDialogAnimation)
            // A transparent background with no dimming shows only the rounded Compose box, and
            // leaves the content behind it at full brightness.
            setBackgroundDrawable(ColorDrawable(0))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0f)
            // After setLayout, these lines set the width to WRAP_CONTENT and the height to
            // MATCH_PARENT, so the window takes the 392dp box's width at full height.
            val layout = attributes
            layout.width = WindowManager.LayoutParams.WRAP_CONTENT
            layout.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = layout
        }
        // Draws edge to edge and hides the system bars, which a swipe brings back only briefly.
        dialog.window?.run {
            WindowCompat.setDecorFitsSystemWindows(this, false)
            val controller = WindowInsetsControllerCompat(this, decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        rightPanel = dialog
        // Clears the field and resets the foreground flag that is set to true just before show, so
        // each open has a matching close.
        dialog.setOnDismissListener {
            rightPanel = null
            AppForegroundState.setForeground(false)
        }
        AppForegroundState.setForeground(true)
        dialog.show()
    }

    private fun reportAndHideFromSheet(
        dialog: BottomSheetDialog,
        episodeId: String,
        itemId: String,
        viewModel: CommentViewModel
    ) {
        // Both report paths dismiss first, then save the ID under the episode's comment key, then
        // ask the view model to hide that review.
        dialog.dismiss()
        saveReportedComment(episodeId, itemId)
        viewModel.hideReportedCommentByReviewId(itemId)
    }

    private fun reportAndHideFromPanel(
        dialog: BaseDialog,
        episodeId: String,
        itemId: String,
        viewModel: CommentViewModel
    ) {
        dialog.dismiss()
        saveReportedComment(episodeId, itemId)
        viewModel.hideReportedCommentByReviewId(itemId)
    }

    /**
     * Used as the panel's close action. Its dismiss also triggers the listener that clears
     * rightPanel.
     */
    private fun dismissRightPanel(dialog: BaseDialog) {
        dialog.dismiss()
    }
}
