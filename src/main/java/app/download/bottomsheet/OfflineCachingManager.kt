/*
 * Shows an offline-caching bottom sheet built from a Compose screen, but only to a logged-in user,
 * and keeps the most recently shown dialog so other code can close it. show runs on the view
 * model's scope: it checks login, refreshes the view model state, builds the dialog, stores it
 * through setDialog, then shows it. A logged-out user is sent to login instead, and no dialog is
 * created. The dismiss listener clears the stored reference, so dismissDialog does nothing once
 * the sheet has closed.
 */
package app.download.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewModelScope
import login.LoginSource
import app.res.Style
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch

public object OfflineCachingManager {
    /**
     * Holds one reference only, so a second show overwrites it and dismissDialog reaches only the
     * latest sheet.
     */
    private var dialog: BottomSheetDialog? = null

    public fun setDialog(dialog: BottomSheetDialog?) {
        this.dialog = dialog
    }

    public fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * 显示Bottom Sheet的工具函数
     */
    public fun show(context: Context, peekHeightInPx: Int, viewModel: OfflineCachingViewModel) {
        // Runs in viewModelScope, so the work is cancelled if the view model is cleared before it
        // completes.
        viewModel.viewModelScope.launch() {
            val isLogin = AccountManager.isLogin()
            if (isLogin) {
                // The state is refreshed before the screen is composed, so the sheet first draws
                // with current data.
                viewModel.updateState()
                val composeView = ComposeView(context).apply {
                    setContent {
                        OfflineCachingScreen(viewModel)
                    }
                }
                val bottomSheetDialog = BottomSheetDialog(context, Style.BottomSheetDialog)
                // Stored before show so that dismissDialog can already close this sheet.
                setDialog(bottomSheetDialog)
                bottomSheetDialog.setContentView(
                    composeView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                //设置关闭监听
                bottomSheetDialog.setOnDismissListener {
                    clearDialogOnDismiss(it)
                }
                bottomSheetDialog.behavior.apply {
                    setPeekHeight(
                        peekHeightInPx
                    )
                    // With max height equal to peek height, the expanded sheet is never taller
                    // than peekHeightInPx, for example 600 px for both.
                    maxHeight = peekHeightInPx
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isFitToContents = true // 启用自适应内容高度
                }
                // Removes the dim layer, so the content behind the sheet stays at full brightness.
                bottomSheetDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                bottomSheetDialog.show()
            } else {
                AccountManager.login(context, loginSource = LoginSource.OFFLINE_DOWNLOAD)
            }
        }
    }

    /**
     * Runs on dismiss and drops the shared reference so the closed dialog is no longer held.
     */
    private fun clearDialogOnDismiss(di: DialogInterface) {
        setDialog(null)
    }
}
