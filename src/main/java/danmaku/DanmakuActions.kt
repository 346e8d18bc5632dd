package danmaku

import android.app.AlertDialog
import android.content.Context
import androidx.compose.ui.platform.ComposeView
import app.res.Style
import com.blankj.utilcode.util.ClipboardUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import danmaku.ui.DanmakuMoreSettingScreen
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import res.R

/**
 * 弹幕“更多”面板：复制、举报（选择原因）、弹幕开关与弹幕设置。
 */
object DanmakuActions {

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: DanmakuActions get() = this

    /**
     * Nothing here cancels this scope, so a report launched in it outlives the sheet.
     */
    private val mainScope = MainScope()

    /**
     * onLoginRequired runs before the login page opens when a logged-out user reports; onDismiss
     * runs when the sheet closes.
     */
    fun showDetailsSheet(
        context: Context,
        viewModel: DanmakuViewModel,
        item: DanmakuItem,
        chapter: Int,
        percent: Float,
        onLoginRequired: (() -> Unit)?,
        trackParams: Map<String, Any?>?,
        onDismiss: () -> Unit
    ) {
        // Every action but the switch toggle closes this sheet.
        val dialog = BottomSheetDialog(context, Style.BottomSheetDialog)
        dialog.setContentView(ComposeView(context).apply {
            setContent {
                DanmakuMoreSettingScreen(
                    onCopy = {
                        ClipboardUtils.copyText(item.content)
                        CustomToastUtil.showTop(context, "复制成功")
                        dialog.dismiss()
                    },
                    onReport = {
                        dialog.dismiss()
                        mainScope.launch {
                            // A logged-out user gets the login page, not the reasons; nothing
                            // resumes the report afterwards, so it has to be started again.
                            if (!AccountManager.isLogin()) {
                                onLoginRequired?.invoke()
                                AccountManager.login(context)
                            } else {
                                // reportDanmaku receives the chosen reason's text, not its index.
                                val reasons = context.resources.getStringArray(R.array.danmaku_report_reasons)
                                AlertDialog.Builder(context)
                                    .setItems(reasons) { _, which -> viewModel.reportDanmaku(context, item, reasons[which]) }
                                    .show()
                            }
                        }
                    },
                    onToggleShow = { DanmakuPrefs.setLocalSwitch(it) },
                    onClose = { dialog.dismiss() },
                    isShown = DanmakuPrefs.getSwitchState().value,
                    onSettings = {
                        dialog.dismiss()
                        DanmakuPrefs.showDanmakuSetting(context, null)
                    },
                    text = item.content,
                    isMine = item.ownComment,
                )
            }
        })
        // Runs on every way the sheet closes: copy, report, settings, the close button, or a swipe
        // or tap outside.
        dialog.setOnDismissListener { onDismiss() }
        dialog.show()
    }
}
