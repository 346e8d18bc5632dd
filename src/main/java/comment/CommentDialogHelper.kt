package comment

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.comment.CommentReportManager
import app.res.Color2
import app.res.Style
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import comment.ui.CommentScreen
import payOneId.BaseDialog

/**
 * Builds the landscape play screen's comment panel: a dialog pinned to the right edge that holds
 * the episode's [CommentScreen] with its own [CommentViewModel], cleared when the dialog closes.
 */
class CommentDialogHelper private constructor() {

    companion object {
        private val instance by lazy { CommentDialogHelper() }

        /**
         * The context is not used. One helper serves every caller, and each call builds its own
         * dialog, store and view model.
         */
        fun getInstance(context: Context): CommentDialogHelper = instance
    }

    /**
     * [onShow] gets the panel's width in pixels once it shows, so the page can make room for it;
     * [onDismiss] runs when it closes. [onSeek] and [onAction] are the page's answers to a time
     * link in a comment and to an action taken in the panel. With [reviewId] the list opens at that
     * comment's thread, marked (as a reply or like message names it).
     */
    fun createCommentDialog(
        context: Context,
        oneId: String,
        episodeOneId: String,
        commentCount: Int,
        trackParams: Map<String, Any>?,
        playOrder: Int,
        trackSource: String?,
        onShow: (Int) -> Unit,
        onSeek: (Long) -> Boolean,
        onDismiss: () -> Unit,
        onAction: () -> Unit,
        reviewId: String? = null,
    ): Dialog {
        // This store belongs to this dialog alone, so the view model lives until the dialog closes
        // and is cleared in the dismiss listener.
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, viewModelFactory {
            initializer { CommentViewModel(oneId = oneId, episodeId = episodeOneId, reviewId = reviewId) }
        })[CommentViewModel::class.java]
        // A trackSource is added as "source" on top of trackParams, replacing any "source" already
        // there. Without one, the params pass through as given, null included.
        viewModel.attachParams(trackSource?.let { (trackParams.orEmpty()) + ("source" to it) } ?: trackParams, playOrder, 0)
        viewModel.stateCommentsCount = commentCount
        viewModel.commentReadScreenStatus = "Landscape"
        val dialog = BaseDialog(context, Style.FullScreenDialog)
        // This is the 392dp of the Compose box in pixels, so the window fits its content exactly.
        // At density 3.0 it is 1176 px.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 392f, context.resources.displayMetrics).toInt()
        dialog.setContentView(ComposeView(context).apply {
            setContent {
                Box(
                    Modifier.width(392.dp).fillMaxHeight()
                        .clip(RoundedCornerShape(topStart = 24.dp, bottomStart = 24.dp))
                        .background(colorResource(Color2.play_right_comment_bg))
                ) {
                    // Closing goes through dialog.dismiss(), so the panel's own close button also
                    // runs the dismiss listener's cleanup.
                    CommentScreen(viewModel, isDarkMode = true, isCheck = true, onClose = { dialog.dismiss() })
                }
            }
        })
        dialog.window?.run {
            setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.END)
            setWindowAnimations(Style.RightSlideDialogAnimation)
            // A transparent window background lets the rounded left corners show the page behind.
            // With the dim flag cleared, the page is not darkened.
            setBackgroundDrawable(ColorDrawable(0))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The width handed over is in pixels, not dp.
        dialog.setOnShowListener { onShow(width) }
        dialog.setOnDismissListener {
            // Runs on every close. The store is cleared before the page's onDismiss is called.
            CommentReportManager.dismissAll()
            store.clear()
            onDismiss()
        }
        return dialog
    }
}
