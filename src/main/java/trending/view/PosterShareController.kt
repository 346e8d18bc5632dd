/*
 * Shows a bottom-sheet dialog holding a Compose poster-share view and keeps a global flag for
 * whether it is open. A main-thread coroutine loads the current user, builds the view model and
 * dialog, and hands the content a lambda that dismisses that dialog. It then expands the sheet and
 * shows it, and dismissal clears the flag and runs the caller's callback.
 */
package trending.view

import androidx.compose.ui.graphics.Color
import android.content.Context
import android.view.WindowManager
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.res.Style

object PosterShareController {
    /**
     * True from show until the dismiss listener runs.
     */
    var shown: Boolean = false

    /**
     * 展示剧集海报分享弹窗
     * @param context Context
     * @param shareUrl 分享URL
     * @param posterUrl 海报URL
     * @param episodeNum 剧集编号
     * @param shareLabelBgColor 海报底色
     * @param onDismiss 关闭回调
     */
    fun showPosterShareDialog(
        context: Context,
        shareUrl: String,
        posterUrl: String,
        episodeNum: Int,
        shareLabelBgColor: Color,
        onDismiss: () -> Unit
    ) {
        // Launched in a fresh Main scope, so the call returns before the dialog is built.
        CoroutineScope(Dispatchers.Main).launch {
            val userInfo: UserInfo? = AccountManager.getUserInfo()
            val viewModel = PosterShareViewModel()
            val dialog = BottomSheetDialog(context, Style.BottomSheetDialog)

            val composeView = ComposeView(context).apply {
                setContent {
                    // Remembered per dialog so the dismiss lambda keeps the same identity across
                    // recompositions.
                    val dismiss = remember(dialog) {
                        {
                            dialog.dismiss()
                        }
                    }
                    DramaPosterShareView(
                        shareUrl,
                        posterUrl,
                        shareLabelBgColor,
                        episodeNum,
                        viewModel,
                        dialog.behavior,
                        userInfo,
                        dismiss
                    )
                }
            }

            dialog.setContentView(composeView)
            dialog.behavior.state = 3
            // With skipCollapsed, a swipe down hides the sheet instead of stopping at the
            // collapsed state.
            dialog.behavior.skipCollapsed = true
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setOnDismissListener {
                shown = false
                onDismiss()
            }
            dialog.show()
            shown = true
        }
    }
}
