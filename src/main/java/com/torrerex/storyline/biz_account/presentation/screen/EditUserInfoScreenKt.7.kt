package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.view.ClipImageActivity
import com.torrerex.storyline.biz_account.view.ClipImagePadActivity
import navigation.IntentLauncher
import java.io.File

// ── 保存按钮颜色 ──────────────────────────────────────────────

val RedColor = Color(0xFFFF002B)

// ── TopBar ───────────────────────────────────────────────────

@Composable
private fun TopBar(
    hasChanges: Boolean,
    onSave: () -> Unit,
    onBack: () -> Unit,
    isDark: Boolean,
) {
    val d = LocalDensity.current
    Row(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.size(40.dp).padding(6.dp),
        ) {
            Icon(
                painter = painterResource(DrawableRes2.ic_back),
                contentDescription = "back",
                tint = if (isDark) Color.White else Color.Black,
            )
        }
        // Takes the leftover width between the back button and the save label, so the title is
        // centred in that span rather than on the whole bar.
        Text(
            text = stringResource(id = Strings.text_userinfo_title),
            color = if (isDark) Color.White else Color.Black,
            fontSize = d.run { 20.dp.toSp() },
            lineHeight = d.run { 27.dp.toSp() },
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )
        // The save label is always drawn and always clickable; whether it acts is decided by
        // hasChanges inside the click handler.
        Text(
            text = stringResource(id = Strings.text_save),
            color = when {
                // Full red only when there are unsaved changes; otherwise a faded colour marks the
                // action as unavailable, with a different fade per theme.
                hasChanges -> RedColor
                isDark -> Color.White.copy(alpha = 0.4f)
                else -> RedColor.copy(alpha = 0.3f)
            },
            fontSize = d.run { 17.dp.toSp() },
            lineHeight = d.run { 23.dp.toSp() },
            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                // Clicking without changes does nothing, so onSave never runs for an unchanged
                // form.
                invokeIfTrue(hasChanges, onSave)
            },
        )
    }
}

/**
 * 处理相册返回的 uri：复制为本地 File 后跳转裁剪页。
 */
fun handlePickedImage(
    context: Context,
    launcher: IntentLauncher,
    tempImageFile: File,
    uri: Uri?,
) {
    // A null uri means the picker returned nothing; the user gets a "not selected" toast and no
    // crop screen opens.
    if (uri == null) {
        CustomToastUtil.showTop(context, Strings.text_not_selected, 0)
        return
    }
    try {
        val inputStream = context.contentResolver.openInputStream(uri)
        // openInputStream can return null for a uri that cannot be read; this is treated the same
        // as no selection.
        if (inputStream == null) {
            CustomToastUtil.showTop(context, Strings.text_not_selected, 0)
            return
        }
        // The picked content is copied into tempImageFile, overwriting what was there, so the crop
        // screen gets a plain file path instead of a content uri it may lose access to.
        inputStream.use { input ->
            tempImageFile.outputStream().use { output ->
                val buffer = ByteArray(4096)
                var bytesRead: Int
                // read returns -1 at end of stream; only the bytesRead actually filled are
                // written, so a short final read does not copy stale buffer bytes.
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
                output.flush()
            }
        }
        // Square screens get the pad crop activity, all others the phone one; both receive the
        // copied file's absolute path under the "path" extra.
        val intent = Intent(
            context, if (AppHelper.isSquareScreen()) ClipImagePadActivity::class.java else ClipImageActivity::class.java
        ).apply {
            putExtra("path", tempImageFile.absolutePath)
        }
        launcher.launch(intent)
    } catch (e: Throwable) {
        CustomToastUtil.showTop(context, Strings.text_select_photo_error, 0)
    }
}

/**
 * Only hides the dialog through its shared state; callers own the state and decide what happens
 * next.
 */
fun dismissPhotoAlert(showAlert: MutableState<Boolean>) {
    showAlert.value = false
}

fun dismissBindAlert(showAlert: MutableState<Boolean>) {
    showAlert.value = false
}

/**
 * 微信绑定确认弹框：标题 + 说明 + 「取消」「确定」。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WechatBindAlertDialog(
    contentText: String,
    showAlert: MutableState<Boolean>,
    isDark: Boolean,
    onClick: () -> Unit,
) {
    val d = LocalDensity.current
    val cardBg = if (isDark) {
        colorResource(id = Color2.color_0xFF1A1A1A)
    } else {
        Color.White
    }
    // Secondary text, divider and cancel colours are black or white at reduced alpha, so one set
    // of values follows the theme.
    val subTitleColor = (if (isDark) Color.White else Color.Black).copy(alpha = if (isDark) 0.6f else 0.8f)
    val lineColor = (if (isDark) Color.White else Color.Black).copy(alpha = if (isDark) 0.1f else 0.06f)
    val cancelColor = (if (isDark) Color.White else Color.Black).copy(alpha = 0.6f)

    // usePlatformDefaultWidth is false so the dialog can fill the screen and the card below sets
    // its own width.
    BasicAlertDialog(
        onDismissRequest = { hideTakePhotoDialog(showAlert) },
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        // A full-size transparent box under the card keeps the dialog's content area filling the
        // window.
        Box(modifier = Modifier.fillMaxSize().padding(0.dp).background(Color.Transparent))
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .widthIn(max = 400.dp)
                .background(cardBg, RoundedCornerShape(12.dp)),
        ) {
            Text(
                text = stringResource(id = Strings.wechat_bind_content_title),
                fontSize = d.run { 16.dp.toSp() },
                lineHeight = d.run { 20.dp.toSp() },
                color = if (isDark) Color.White else Color.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 16.dp, start = 16.dp, end = 16.dp)
                    .fillMaxWidth(),
                letterSpacing = 0.sp,
                fontFamily = FontFamily(Font(TtfRes2.HarmonyOS_Sans))
            )
            Text(
                text = contentText,
                fontSize = d.run { 12.dp.toSp() },
                lineHeight = d.run { 16.dp.toSp() },
                color = subTitleColor,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 8.dp, start = 16.dp, end = 16.dp)
                    .fillMaxWidth(),
                letterSpacing = 0.sp,
                fontFamily = FontFamily(Font(TtfRes2.HarmonyOS_Sans))
            )
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp)
                    .height(1.dp)
                    .background(lineColor)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = Strings.cancel),
                    fontSize = d.run { 15.dp.toSp() },
                    lineHeight = d.run { 20.dp.toSp() },
                    color = cancelColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable { hideTakePhotoDialog(showAlert) }
                        .wrapContentHeight(Alignment.CenterVertically),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    letterSpacing = 0.sp,
                    fontFamily = FontFamily(Font(TtfRes2.HarmonyOS_Sans))
                )
                Spacer(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(lineColor)
                )
                Text(
                    text = stringResource(id = Strings.confirm),
                    fontSize = d.run { 15.dp.toSp() },
                    lineHeight = d.run { 20.dp.toSp() },
                    color = RedColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // The dialog is hidden before onClick runs, so it is already closed
                            // even if onClick opens another screen or throws.
                            dismissBindAlert(showAlert)
                            onClick()
                        }
                        .wrapContentHeight(Alignment.CenterVertically),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    letterSpacing = 0.sp,
                    fontFamily = FontFamily(Font(TtfRes2.HarmonyOS_Sans))
                )
            }
        }
    }
}
