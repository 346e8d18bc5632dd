/*
 * Shows a Compose modal confirmation dialog whose open flag is a MutableState<Boolean> owned by
 * the caller. The composable never reads that flag. It only sets it to false, and each close path
 * does this. CommonDialog draws a rounded card with a title, a description and up to two pill
 * buttons. The buttons go through cancelAndDismiss or confirmAndDismiss, which run the caller's
 * callback and then clear the flag through dismissDialogState. A back press or an outside tap
 * clears the flag without calling either callback. Two previews render the dark and the light
 * variant.
 */
package app.mainpage.view

import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

import app.config.RemoteConfigManager
import app.res.Color2

/**
 * An empty cancel or ok string leaves out that button. If both are empty, only a back press or an
 * outside tap closes the dialog. When no value is passed, isDark is read from
 * RemoteConfigManager.instance.isHomeDarkMode each time the function is called.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonDialog(
    dialogState: MutableState<Boolean>,
    title: String,
    description: String,
    cancel: String,
    ok: String,
    onCancel: () -> Unit,
    onOk: () -> Unit,
    isDark: Boolean = RemoteConfigManager.instance.isHomeDarkMode,
    align: Alignment = Alignment.BottomCenter,
    descriptionAlign: TextAlign = TextAlign.Center,
    okEnable: Boolean = false,

    ) {
    // Font sizes are given in dp and converted to sp with the current density
    val density = LocalDensity.current
    // usePlatformDefaultWidth = false lets the content fill the whole window. This is what allows
    // the inner Box to place the card at align (BottomCenter by default) instead of the platform's
    // centred, width-limited slot.
    BasicAlertDialog(
        onDismissRequest = {
            dialogState.value = false
        },
        modifier = Modifier.fillMaxSize().padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val view = LocalView.current
        // In a Compose dialog the content view's parent normally implements DialogWindowProvider.
        // If it does not, the as? cast yields null and both window calls below are skipped, so the
        // dialog still shows without the custom dim.
        val dialogWindowProvider = view.parent as? DialogWindowProvider
        dialogWindowProvider?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )
        // Dark mode dims the screen behind the dialog more (0.5) than light mode (0.3). These
        // window calls run again on every recomposition of the dialog content.
        dialogWindowProvider?.window?.setDimAmount(if (isDark) 0.5f else 0.3f)
        Box(Modifier.fillMaxSize()) {
            // Padding is applied before the width cap, and the background after both. On a
            // 400dp-wide window, 376dp remains after the 12dp side padding, and widthIn caps the
            // card at 368dp. On a 360dp window the card is 336dp. The rounded fill covers only the
            // card, not the padding. align(align) places the card inside the full-screen Box.
            Column(
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 12.dp)
                    .widthIn(max = 368.dp)
                    .fillMaxWidth()
                    .background(
                        color = if (isDark) colorResource(Color2.color_0xFF1A1A1A) else Color.White,
                        shape = RoundedCornerShape(24.dp)
                    )
                    .align(align),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(24.dp))
                // Font sizes are converted with density.toSp, which divides by the user's font
                // scale. At a font scale of 1.3, 18dp becomes about 13.8sp, so the title still
                // renders 18dp tall whatever the system text size.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp),
                    text = title,
                    color = if (isDark) colorResource(Color2.color_0xFFFFFFFF) else Color.Black,
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))
                // Only the description's alignment can be set by the caller; the title is always
                // centred. lineHeight is fixed at 23dp for a 16dp font.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp),
                    text = description,
                    color = if (isDark) colorResource(Color2.color_0x99FFFFFF) else colorResource(Color2.color_0xCC000000),
                    fontSize = with(density) { 16.dp.toSp() },
                    textAlign = descriptionAlign,
                    lineHeight = with(density) { 23.dp.toSp() }
                )
                // Each button that is present gets weight(1f). Two buttons split the row equally
                // with a 12dp gap, and the 24dp padding applies on all sides of the row.
                Row(
                    modifier = Modifier.padding(24.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // 取消
                    if (cancel.isNotEmpty()) {
                        // The pill has a minimum height of 48dp and a 280dp width cap. Its fill
                        // and text colours depend only on isDark.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp)
                                .widthIn(max = 280.dp)
                                .background(
                                    color = colorResource(if (isDark) Color2.color_0x1AFFFFFF else Color2.color_0x0F000000),
                                    shape = RoundedCornerShape(100.dp)
                                ).clickable {
                                    // onCancel runs before the flag is cleared. If onCancel
                                    // throws, the dialog stays open.
                                    cancelAndDismiss(onCancel, dialogState)
                                }
                        ) {
                            Text(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.Center),
                                text = cancel,
                                color = colorResource(if (isDark) Color2.color_0xCCFFFFFF else Color2.color_0xCC000000),
                                fontSize = with(density) { 16.dp.toSp() },
                                textAlign = TextAlign.Center,
                            )
                        }
                    }

                    // 确定
                    if (ok.isNotEmpty()) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp)
                                .widthIn(max = 280.dp)
                                .background(
                                    color = if (okEnable) {
                                        // When okEnable is true, the button gets the muted fill
                                        // and the accent colour moves to the text (see the text
                                        // colour below).
                                        colorResource(if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x0F000000)
                                    } else {
                                        // When okEnable is false (the default), the button gets an
                                        // accent fill, with a different Color2 entry for dark and
                                        // light mode, and white text.
                                        colorResource(if (isDark) Color2.color_0xFFE30026 else Color2.color_0xFFFA382E)
                                    },
                                    shape = RoundedCornerShape(100.dp)
                                ).clickable {
                                    confirmAndDismiss(onOk, dialogState)
                                }
                        ) {
                            Text(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .align(Alignment.Center),
                                text = ok,
                                color = if (okEnable) {
                                    colorResource(if (isDark) Color2.color_0xFFE30026 else Color2.color_0xFFFA382E)
                                } else {
                                    Color.White
                                },
                                fontSize = with(density) { 16.dp.toSp() },
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }

        }
    }

}
// 关闭 dialog
private fun dismissDialogState(dialogState: androidx.compose.runtime.MutableState<Boolean>) {
    // Setting the flag to false is the only close action. The caller has to stop composing
    // CommonDialog when the flag is false for the dialog to disappear.
    dialogState.value = false
}

// 点击确认后关闭 dialog
private fun confirmAndDismiss(onOk: () -> Unit, dialogState: androidx.compose.runtime.MutableState<Boolean>) {
    // The callback runs first, so the dialog is still open while onOk runs. If onOk throws,
    // dismissDialogState is never reached and the flag stays true.
    onOk()
    dismissDialogState(dialogState)
}

// 点击取消后关闭 dialog
private fun cancelAndDismiss(onCancel: () -> Unit, dialogState: androidx.compose.runtime.MutableState<Boolean>) {
    // Same order as confirmAndDismiss: onCancel runs first, then the flag is cleared.
    onCancel()
    dismissDialogState(dialogState)
}

/// 深色模式预览
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
private fun CommonDialogPreviewDark() {
    // The flag starts as true and is remembered across preview recompositions. The callbacks are
    // empty, so taps only clear the flag. This preview centres the card through align =
    // Alignment.Center.
    val dialogState = remember { mutableStateOf(true) }
    CommonDialog(
        dialogState = dialogState,
        title = "提示",
        description = "确定要退出登录吗？",
        cancel = "取消",
        ok = "确定",
        onCancel = {

        },
        onOk = {

        },
        isDark = true,
        align = Alignment.Center
    )
}


/// 浅色模式预览
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun CommonDialogPreviewLight() {
    val dialogState = remember { mutableStateOf(true) }
    // The light preview keeps the default BottomCenter alignment, so the card renders at the
    // bottom, unlike in the dark preview.
    CommonDialog(
        dialogState = dialogState,
        title = "提示",
        description = "确定要退出登录吗？",
        cancel = "取消",
        ok = "确定",
        onCancel = {

        },
        onOk = {

        },
        isDark = false
    )
}
