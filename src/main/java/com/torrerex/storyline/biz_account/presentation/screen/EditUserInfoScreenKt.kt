package com.torrerex.storyline.biz_account.presentation.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import com.torrerex.storyline.biz_account.util.AccountManager

val RedColor = Color(0xFFFF002B)

val OrangeColor = Color(0xFFFA382E)

private fun getStringState(state: MutableState<String>): String = state.value

private fun setStringState(state: MutableState<String>, value: String) {
    state.value = value
}

// Counts taps made within maxIntervalMs of each other; the fifth one reveals the OAID or device id.
private fun onRepeatedTap(
    maxIntervalMs: Long,
    firstStartAt: MutableState<Long>,
    clickCount: MutableState<Int>,
    oaidState: MutableState<String>
) {
    val now = System.currentTimeMillis()
    val elapsed = now - firstStartAt.value
    // A tap counts only if it comes within maxIntervalMs of the previous tap, because firstStartAt
    // is reset on every tap. A slower tap restarts the count at 1. For example, with maxIntervalMs
    // = 500, taps at 0, 300, 700, 1000 and 1400 ms reach 5, but a 600 ms gap restarts the count.
    clickCount.value = if (elapsed < maxIntervalMs) 1 + clickCount.value else 1
    firstStartAt.value = now
    if (clickCount.value >= 5) {
        // The count resets before the id is shown, so a sixth quick tap starts a new sequence
        // instead of revealing the id again.
        clickCount.value = 0
        setStringState(oaidState, IdUtils.getOaidOrDeviceIdIfEmpty())
    }
}

private fun onWechatBindClick(model: AccountViewModel, showWechatDialog: MutableState<Boolean>) {
    // A null userInfo or an empty wechatNickname is treated as unbound and starts WeChat
    // authorization. Otherwise the existing binding is shown in a dialog.
    if (model.userInfo?.wechatNickname.isNullOrEmpty()) {
        AccountManager.authWechat()
    } else {
        showWechatDialog.value = true
    }
}

private fun copyUserId(context: Context, vm: AccountViewModel) {
    val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
    // If userInfo or userId is null, toString() copies the text "null" rather than failing.
    val clip = ClipData.newPlainText("\u56f4\u89c2\u53f7", vm.userInfo?.userId.toString())
    cm.setPrimaryClip(clip)
    CustomToastUtil.showTop(context, "\u5df2\u590d\u5236\u5230\u526a\u5207\u677f")
}

/**
 * BasicAlertDialog is an experimental Material3 API and needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditSaveAlertDialog(
    showDialog: MutableState<Boolean>,
    isSystemInDarkTheme: Boolean,
    onSaveAndExit: () -> Unit,
) {
    val density = LocalDensity.current
    val dialogBg = if (isSystemInDarkTheme) Color(0xFF262626) else Color.White
    val subtleContentColor = if (isSystemInDarkTheme) Color.White else Color.Black
    // Body text is the base color at reduced alpha, 0.6 in dark theme and 0.8 in light theme, so
    // it reads softer than the title.
    val contentColor = subtleContentColor.copy(alpha = if (isSystemInDarkTheme) 0.6f else 0.8f)
    val buttonBaseColor = if (isSystemInDarkTheme) Color.White else Color.Black
    val secondaryBgColor = buttonBaseColor.copy(alpha = if (isSystemInDarkTheme) 0.1f else 0.06f)
    val secondaryTextColor = buttonBaseColor.copy(alpha = 0.6f)
    val primaryTextColor = if (isSystemInDarkTheme) Color.White else Color.Black

    // usePlatformDefaultWidth = false together with fillMaxSize lets the dialog cover the whole
    // window. That is what allows the card to be placed at the bottom, not centered.
    BasicAlertDialog(
        onDismissRequest = { showDialog.value = false },
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .fillMaxWidth()
                    .background(dialogBg, RoundedCornerShape(24.dp))
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "\u4fdd\u5b58\u4fee\u6539",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp),
                    color = primaryTextColor,
                    fontSize = with(density) { 18.dp.toSp() },
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "\u662f\u5426\u4fdd\u5b58\u4fee\u6539\u5185\u5bb9\uff1f",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp),
                    color = contentColor,
                    fontSize = with(density) { 16.dp.toSp() },
                    textAlign = TextAlign.Center,
                )
                Row(
                    modifier = Modifier
                        .padding(24.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(secondaryBgColor, RoundedCornerShape(10.dp))
                            .clickable { showDialog.value = false },
                    ) {
                        Text(
                            text = "\u4e0d\u4fdd\u5b58",
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                            color = secondaryTextColor,
                            fontSize = with(density) { 16.dp.toSp() },
                            textAlign = TextAlign.Center,
                        )
                    }

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(OrangeColor, RoundedCornerShape(10.dp))
                            .clickable { onSaveAndExit() },
                    ) {
                        Text(
                            text = "\u4fdd\u5b58",
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                            color = Color.White,
                            fontSize = with(density) { 16.dp.toSp() },
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}
