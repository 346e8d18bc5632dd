package com.torrerex.storyline.biz_account.presentation.screen

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import account.presentation.sms.EditUserInfoComponents
import app.device.AppHelper
import kotlinx.coroutines.launch
import resources.Strings

private fun copyOaidToClipboard(
    context: Context,
    oaidState: MutableState<String>
) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Copies whatever the state holds at call time, labelled "OAID" for the clipboard.
    val clip = ClipData.newPlainText("OAID", oaidState.getStringState())
    clipboard.setPrimaryClip(clip)
    CustomToastUtil.showTop(context, "已复制到剪切板")
}

// 性别选择弹窗
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenderSelectAlertDialog(
    dialogState: MutableState<Boolean>,
    userGenderState: MutableIntState,
    isDarkMode: Boolean = SettingUtils.Setting.isHomeDarkMode()
) {
    // Platform default width is turned off so the sheet can span the full screen width.
    BasicAlertDialog(
        onDismissRequest = { dialogState.value = false },
        modifier = Modifier.fillMaxSize().padding(0.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = if (isDarkMode) Color(color = 0xFF262626) else Color.White,
                        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                    )
                    .padding(horizontal = 16.dp)
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                EditUserInfoComponents.BottomSheetHeader(
                    isDarkMode,
                    stringResource(Strings.text_select_gender),
                    {
                        dialogState.value = false
                    }
                )

                // 选项：男
                EditUserInfoComponents.DialogOptionItem(
                    isDarkMode,
                    stringResource(Strings.text_male),
                    isSelected = userGenderState.intValue == 1,
                    {
                        // Gender is stored as 1 for male, 2 for female, 3 for not disclosed;
                        // picking an option also closes the dialog.
                        userGenderState.intValue = 1
                        dialogState.value = false
                    }
                )
                // 选项：女
                EditUserInfoComponents.DialogOptionItem(
                    isDarkMode,
                    stringResource(Strings.text_female),
                    isSelected = userGenderState.intValue == 2,
                    {
                        userGenderState.intValue = 2
                        dialogState.value = false
                    }
                )
                // 选项：不愿透露
                EditUserInfoComponents.DialogOptionItem(
                    isDarkMode,
                    stringResource(Strings.text_unwilling_to_disclose),
                    isSelected = userGenderState.intValue == 3,
                    {
                        userGenderState.intValue = 3
                        dialogState.value = false
                    }
                )

                // Fixed bottom spacing below the last option.
                Spacer(Modifier.height(43.dp))
            }
        }
    }
}

private fun showDialog(state: MutableState<Boolean>) {
    state.value = true
}

@Composable
private fun InfoRowLabel(text: String, isDarkMode: Boolean) {
    val density = LocalDensity.current
    Text(
        text = text,
        color = (if (isDarkMode) Color.White else Color.Black).copy(alpha = 0.6f),
        fontSize = with(density) { 16.dp.toSp() },
        lineHeight = with(density) { 21.dp.toSp() }
    )
}

// ---------------------- 辅助函数 ----------------------

// 输入内容最多保留 10 个字符，并去掉换行
private fun limitNicknameInput(state: TextFieldState, context: Context, input: String) {
    // Only input longer than 10 characters is cut to its first 10 and warned about; shorter or
    // exactly 10 is written back unchanged, replacing the whole current text.
    if (input.length > 10) {
        state.edit {
            replace(0, state.text.length, input.substring(0, 10))
        }
        CustomToastUtil.showTop(context, Strings.text_enter_up_to_10_characters)
    } else {
        state.edit {
            replace(0, state.text.length, input)
        }
    }
    // Runs after either branch, so newlines are stripped from truncated and untruncated text
    // alike; stripping happens after the 10-character cut, so a pasted "abc\ndef" keeps 6
    // characters, not 7.
    state.edit {
        replace(0, state.text.length, state.text.toString().replace("\n", ""))
    }
}

/** 提交输入的推荐码 */
private fun TextFieldState.onPromoteInputClick(viewModel: AccountViewModel,
                                               context: Context,
                                               buttonClickable: () -> Unit
) {
    // Taps keyed "promote_input" within 1000 ms of each other are guarded by AppHelper, keeping
    // repeated clicks from launching several bind requests.
    AppHelper.runWithKeyGuard("promote_input", 1000L) {
        // The bind work runs in the view model's scope, so it outlives this screen and is
        // cancelled only when the view model is cleared.
        viewModel.viewModelScope.launch(
            block = BindPromoteLoader(viewModel, this@onPromoteInputClick, context, buttonClickable)
        )
    }
}

/**
 * 用户点击分享推荐码按钮处理
 */
private fun AccountViewModel.onPromoteClick(context: Context) {
    // Uses the separate key "promote", so sharing and submitting a code are guarded independently
    // of each other.
    AppHelper.runWithKeyGuard("promote", 1000L) {
        viewModelScope.launch(block = ShareUrlLoader(this@onPromoteClick, context))
    }
}

private fun handlePhotoPickResult(
    setSettingTheme: MutableState<String>,
    showPhotoPicker: MutableState<Boolean>,
    context: Context,
    result: ActivityResult
) {
    if (result.resultCode == Activity.RESULT_OK) {
        // A missing intent or missing "path" extra yields an empty string, which is still stored
        // and still closes the picker.
        val imagePath = result.data?.getStringExtra("path").orEmpty()
        setSettingTheme.value = imagePath
        showPhotoPicker.value = false
    } else {
        CustomToastUtil.showTop(context, Strings.has_cancelled, Toast.LENGTH_SHORT)
    }
}
