/*
 * Shows the user-agreement prompt as a Compose AlertDialog inside a BaseDialog over the given
 * activity. Confirming dismisses the dialog and then calls login on the JiGuang verify callback,
 * if one was given. Cancel, back or an outside tap only dismiss it.
 */
package com.torrerex.storyline.biz_account.util

import android.app.Activity
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowCompat
import account.presentation.sms.AlertDialog
import app.res.Strings
import cn.jiguang.verifysdk.api.JVerifyLoginBtClickCallback
import payOneId.BaseDialog

/**
 * 用户协议弹窗
 */
internal fun agreeDialog(activity: Activity, jVerifyLoginBtClickCallback: JVerifyLoginBtClickCallback?) {
    BaseDialog(activity).apply {
        window?.apply {
            // Lets the content draw edge to edge and removes the dimmed backdrop behind the
            // dialog.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        setContentView(ComposeView(activity).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, so it is
            // released along with the dialog's window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AlertDialog(
                    onDismissRequest = { dismiss() },
                    title = activity.getString(app.res.Strings.text_dialog_title),
                    content = activity.getString(app.res.Strings.text_dialog_content),
                    onCancel = { dismiss() },
                    onOk = {
                        dismiss()
                        jVerifyLoginBtClickCallback?.login()
                    }
                )
            }
        })
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        show()
    }
}
