/*
 * Builds the Compose screen where the signed-in user edits their avatar, nickname, signature and
 * gender, and shows their phone, WeChat, user id, invite-code and hidden OAID rows below the
 * editor. EditUserInfoScreen holds all of the screen's state, seeds it once from
 * viewModel.userInfo, and passes MutableState holders down to the bars and dialogs, which write
 * back into them. Four LaunchedEffect blocks compare the edited values with the seeded ones to
 * keep a changed flag, and that flag decides whether the top bar's save text responds. Saving goes
 * through a confirm dialog, then saveUserInfo validates the nickname and sends every field to
 * viewModel.updateUser in one call. A new avatar comes from the camera or the gallery, passes
 * through a clip activity, and the path that activity returns becomes the new avatar value.
 */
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
import app.device.AppHelper
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.text.style.TextAlign
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import account.presentation.sms.LabeledTextField
import app.res.Strings
import android.text.TextUtils
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.blankj.utilcode.util.BarUtils
import app.res.Color2
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import account.presentation.sms.CardRow
import resources.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import android.annotation.SuppressLint
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.core.content.FileProvider
import androidx.activity.compose.rememberLauncherForActivityResult
import account.presentation.sms.BottomSheetHeader
import account.presentation.sms.DialogOptionItem
import java.io.File
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import app.res.DrawableRes2
import com.torrerex.storyline.biz_account.view.ClipImageActivity
import com.torrerex.storyline.biz_account.view.ClipImagePadActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.Density

/**
 * Puts whatever OAID text the state currently holds on the system clipboard as plain text, then
 * shows a top toast; PhoneBar only offers this row once the state is non-empty.
 */
private fun copyOaidToClipboard(
    context: Context,
    oaidState: MutableState<String>
) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The label is only the clip's description; the clipboard content is the state's value.
    val clip = ClipData.newPlainText("OAID", getStringState(oaidState))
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
    // Full-screen dialog with the platform default width turned off, so the inner Box can pin the
    // sheet to the bottom edge, full width, like a bottom sheet.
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
                // The header's close action only hides the dialog and leaves the chosen gender
                // unchanged.
                BottomSheetHeader(
                    isDarkMode,
                    stringResource(Strings.text_select_gender),
                    {
                        dialogState.value = false
                    }
                )

                // 选项：男
                DialogOptionItem(
                    isDarkMode,
                    stringResource(Strings.text_male),
                    isError = userGenderState.intValue == 1,
                    {
                        // Writing the gender first and then closing means the screen's gender
                        // LaunchedEffect sees the new value and can set the changed flag.
                        userGenderState.intValue = 1
                        dialogState.value = false
                    }
                )
                // 选项：女
                DialogOptionItem(
                    isDarkMode,
                    stringResource(Strings.text_female),
                    isError = userGenderState.intValue == 2,
                    {
                        userGenderState.intValue = 2
                        dialogState.value = false
                    }
                )
                // 选项：不愿透露
                DialogOptionItem(
                    isDarkMode,
                    stringResource(Strings.text_unwilling_to_disclose),
                    isError = userGenderState.intValue == 3,
                    {
                        userGenderState.intValue = 3
                        dialogState.value = false
                    }
                )

                // Bottom gap under the last option so it is not flush with the screen edge.
                Spacer(Modifier.height(43.dp))
            }
        }
    }
}

/**
 * Only ever sets the flag to true; closing is left to each dialog's own dismiss handling.
 */
private fun showDialog(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Grey label used at the start of each PhoneBar row; the text colour is white or black at 60
 * percent alpha depending on the mode.
 */
@Composable
private fun InfoRowLabel(text: String, isDarkMode: Boolean) {
    val density = LocalDensity.current
    // Converting dp to sp through the current Density cancels the font scale, so the label keeps a
    // fixed pixel size whatever the system font size is; the other texts in this file size
    // themselves the same way.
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
    // Text longer than 10 characters is cut to its first 10 and a toast is shown; for example a
    // 12-character input keeps characters 0 to 9 and drops the last two.
    if (input.length > 10) {
        state.edit {
            replace(0, state.text.length, input.substring(0, 10))
        }
        CustomToastUtil.showTop(context, Strings.text_enter_up_to_10_characters)
    } else {
        // Input of 10 characters or fewer replaces the whole field content unchanged.
        state.edit {
            replace(0, state.text.length, input)
        }
    }
    // Newlines are removed after the cut, so a 10-character result that held a newline ends up 9
    // characters long; the stripping runs on every call, shortened or not.
    state.edit {
        replace(0, state.text.length, state.text.toString().replace("\n", ""))
    }
}

/** 提交输入的推荐码 */
private fun TextFieldState.onPromoteInputClick(viewModel: AccountViewModel,
                                               context: Context,
                                               buttonClickable: () -> Unit
) {
    // The submit is wrapped in AppHelper.runWithKeyGuard under its own key and 1000L, and
    // BindPromoteLoader runs as the coroutine body in viewModelScope, so the work belongs to the
    // view model's lifetime and not to the composable; the field state and the buttonClickable
    // callback are handed to that loader.
    AppHelper.runWithKeyGuard("promote_input", 1000L) {
        viewModel.viewModelScope.launch(
            block = BindPromoteLoader(viewModel, this@onPromoteInputClick, context, buttonClickable)
        )
    }
}

/**
 * 用户点击分享推荐码按钮处理
 */
private fun AccountViewModel.onPromoteClick(context: Context) {
    // Same guard pattern as the invite-code submit but under the key "promote"; ShareUrlLoader is
    // the coroutine body, launched in the view model's own scope.
    AppHelper.runWithKeyGuard("promote", 1000L) {
        viewModelScope.launch(block = ShareUrlLoader(this@onPromoteClick, context))
    }
}

/**
 * Result handler for the clip activity started by onPhotoCaptured and handlePickedImage; only
 * RESULT_OK changes the avatar, every other result code shows a cancelled toast and leaves the
 * dialog open.
 */
private fun handlePhotoPickResult(
    setSettingTheme: MutableState<String>,
    showPhotoPicker: MutableState<Boolean>,
    context: Context,
    result: ActivityResult
) {
    if (result.resultCode == Activity.RESULT_OK) {
        // A missing intent or a missing "path" extra becomes an empty string, and that empty
        // string is still written as the avatar value.
        val imagePath = result.data?.getStringExtra("path").orEmpty()
        // setSettingTheme is the screen's avatar state, so this write restarts the avatar
        // LaunchedEffect and usually marks the profile as changed.
        setSettingTheme.value = imagePath
        showPhotoPicker.value = false
    } else {
        CustomToastUtil.showTop(context, Strings.has_cancelled, Toast.LENGTH_SHORT)
    }
}

/**
 * Colour of the enabled save text in TopBar and of the confirm text in the WeChat dialog.
 */
val RedColor = Color(0xFFFF002B)

/**
 * Fill colour of the save button in EditSaveAlertDialog.
 */
val OrangeColor = Color(0xFFFA382E)

/**
 * Plain read and write helpers for a String state holder; setStringState is what publishes the
 * revealed OAID.
 */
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
    // The timestamp is replaced on every tap, so the 1000 ms window is measured between
    // neighbouring taps, not from the first one; with lastClickTime starting at 0 the very first
    // tap always counts as 1.
    val now = System.currentTimeMillis()
    val elapsed = now - firstStartAt.value
    // Example with maxIntervalMs 1000: taps at 0, 400, 900, 1500 and 2300 ms each come less than
    // 1000 ms after the previous one, so the count climbs 1 to 5; a tap 1000 ms or more after the
    // last resets it to 1.
    clickCount.value = if (elapsed < maxIntervalMs) 1 + clickCount.value else 1
    firstStartAt.value = now
    // At the fifth tap the count goes back to 0 so the next series starts fresh, and the id is
    // fetched again and written into the state that PhoneBar watches.
    if (clickCount.value >= 5) {
        clickCount.value = 0
        setStringState(oaidState, IdUtils.getOaidOrDeviceIdIfEmpty())
    }
}

/**
 * No WeChat nickname on record means the account is not bound, so the tap starts WeChat
 * authorisation; a bound account opens the unbind confirmation dialog instead.
 */
private fun onWechatBindClick(model: AccountViewModel, showWechatDialog: MutableState<Boolean>) {
    if (model.userInfo?.wechatNickname.isNullOrEmpty()) {
        AccountManager.authWechat()
    } else {
        showWechatDialog.value = true
    }
}

/**
 * Copies the user id shown in the id row to the clipboard as plain text, then confirms with a top
 * toast.
 */
private fun copyUserId(context: Context, vm: AccountViewModel) {
    val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("\u56f4\u89c2\u53f7", vm.userInfo?.userId.toString())
    cm.setPrimaryClip(clip)
    CustomToastUtil.showTop(context, "\u5df2\u590d\u5236\u5230\u526a\u5207\u677f")
}

/**
 * Confirmation sheet shown from the top bar's save action; dismissing it or pressing the left
 * button only closes it, and only the right button runs onSaveAndExit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditSaveAlertDialog(
    showDialog: MutableState<Boolean>,
    isSystemInDarkTheme: Boolean,
    onSaveAndExit: () -> Unit,
) {
    val density = LocalDensity.current
    // All colours derive from one flag: a dark grey or white card, with body text at 60 percent
    // alpha in dark mode and 80 percent in light mode.
    val dialogBg = if (isSystemInDarkTheme) Color(0xFF262626) else Color.White
    val subtleContentColor = if (isSystemInDarkTheme) Color.White else Color.Black
    val contentColor = subtleContentColor.copy(alpha = if (isSystemInDarkTheme) 0.6f else 0.8f)
    val buttonBaseColor = if (isSystemInDarkTheme) Color.White else Color.Black
    // Background of the secondary button: the base colour at 10 percent alpha in dark mode, 6
    // percent in light mode.
    val secondaryBgColor = buttonBaseColor.copy(alpha = if (isSystemInDarkTheme) 0.1f else 0.06f)
    val secondaryTextColor = buttonBaseColor.copy(alpha = 0.6f)
    val primaryTextColor = if (isSystemInDarkTheme) Color.White else Color.Black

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
            // padding comes before fillMaxWidth, so the card is inset 12 dp from each side; align
            // puts it at the bottom of the full-screen Box.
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
                // The two buttons each take weight 1f, so they split the row width equally after
                // the 12 dp gap.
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

// Card with the nickname and signature fields and a tappable gender row.
@Composable
private fun EditUserInfoBar(
    nickNameState: TextFieldState,
    signState: TextFieldState,
    gender: MutableIntState,
    showSaveDialog: MutableState<Boolean>,
    showDarkTheme: Boolean
) {
    // Name kept as is; this is the Density used for every dp-to-sp conversion in this card.
    val fontScaling = LocalDensity.current

    // The card is at least 159 dp tall; in dark mode it is a translucent white layer over the
    // black screen, in light mode solid white.
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .heightIn(min = 159.dp)
            .background(
                color = if (showDarkTheme) {
                    Color.White.copy(alpha = 0.1f)
                } else {
                    Color.White
                },
                shape = RoundedCornerShape(12.dp)
            )
    ) {

        // The nickname field passes 20 as its maximum and the matching 20-character toast
        // resource; the field writes straight into the screen's name state, which drives the name
        // LaunchedEffect.
        LabeledTextField(
            isDarkMode = showDarkTheme,
            state = nickNameState,
            label = stringResource(Strings.text_nick_name),
            placeholder = stringResource(Strings.text_nick_name),
            maxLength = 20,
            limitToastResId = Strings.text_enter_up_to_20_characters
        )

        // The signature field uses the placeholder text and a maximum of 30 with its own toast
        // resource.
        LabeledTextField(
            isDarkMode = showDarkTheme,
            state = signState,
            label = stringResource(Strings.text_sign),
            placeholder = stringResource(Strings.text_introduce_yourself),
            maxLength = 30,
            limitToastResId = Strings.text_enter_up_to_30_characters
        )

        // The whole 53 dp row is the tap target; the flag passed as showSaveDialog is the screen's
        // gender dialog flag, so a tap here opens the gender picker.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(53.dp)
                .padding(horizontal = 16.dp)
                .clickable(
                    onClick = {
                        showSaveDialog.value = true
                    },
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = stringResource(Strings.text_gender),
                fontSize = fontScaling.run { 16.dp.toSp() },
                color = (if (showDarkTheme) {
                    Color.White
                } else {
                    Color.Black
                }).copy(alpha = 0.6f),
                lineHeight = fontScaling.run { 21.dp.toSp() }
            )

            Spacer(Modifier.width(12.dp))

            // weight 1f lets the value text take the space between the label and the arrow,
            // pushing the arrow to the row's end.
            Text(
                modifier = Modifier.weight(1f),
                text = when (gender.intValue) {
                    1 -> {
                        stringResource(Strings.text_male)
                    }
                    2 -> {
                        stringResource(Strings.text_female)
                    }
                    3 -> {
                        stringResource(Strings.text_unwilling_to_disclose)
                    }
                    else -> {
                        stringResource(Strings.text_not_set)
                    }
                },
                fontSize = fontScaling.run { 16.dp.toSp() },
                color = if (gender.intValue == 0) {
                    (if (showDarkTheme) {
                        Color.White
                    } else {
                        Color.Black
                    }).copy(alpha = 0.3f)
                } else {
                    if (showDarkTheme) {
                        Color.White.copy(alpha = 0.9f)
                    } else {
                        Color.Black
                    }
                },
                lineHeight = fontScaling.run { 21.dp.toSp() }
            )

            Icon(
                modifier = Modifier.size(16.dp),
                painter = painterResource(DrawableRes2.ic_next_minepage),
                contentDescription = "",
                tint = (if (showDarkTheme) {
                    Color.White
                } else {
                    Color.Black
                }).copy(alpha = 0.3f)
            )
        }

    }
}

/**
 * Same colour value as OrangeColor, kept as a separate public constant.
 */
val OrangeRedColor = Color(0xFFFA382E)

/**
 * 修改用户信息界面
 */
@Composable
fun EditUserInfoScreen(
    viewModel: AccountViewModel,
    onBackPress: () -> Unit
) {

    // Keyed on the configuration's uiMode, so the dark-mode setting is read again when the system
    // switches between light and dark, and not on every recomposition.
    val isDarkMode = remember(LocalConfiguration.current.uiMode) {
        SettingUtils.Setting.isHomeDarkMode()
    }

    val context = LocalContext.current

    /***********************************************************************************************
     * 此界面需要管理的状态
     **********************************************************************************************/
    val density = LocalDensity.current
    // BarUtils gives the status bar height in pixels; it is converted to dp to pad the screen
    // below the status bar by hand.
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }

    // One flag per dialog; the if-else chain at the end of this function shows at most one of
    // them, in the order gender, photo, WeChat, save.
    val genderDialogState = remember { mutableStateOf(false) }
    val takePhotoDialogState = remember { mutableStateOf(false) }
    val saveAlertState = remember { mutableStateOf(false) }
    val wechatBindState = remember { mutableStateOf(false) }
    // 是否修改过用户资料
    val userInfoChangedState = remember { mutableStateOf(false) }
    // remember without keys computes this once, when the screen enters composition; an audit
    // status of 0 means a pending new avatar is shown instead of the approved one, and a missing
    // user gives an empty string.
    val avatar = remember {
        if (viewModel.userInfo?.avatarAuditStatus == 0) {
            viewModel.userInfo?.newAvatarUrl ?: ""
        } else {
            viewModel.userInfo?.avatarUrl ?: ""
        }
    }
    // Same rule for the name: with nameAuditStatus 0 the pending newUserName seeds the field.
    val name = remember {
        if (viewModel.userInfo?.nameAuditStatus == 0) {
            viewModel.userInfo?.newUserName ?: ""
        } else {
            viewModel.userInfo?.userName ?: ""
        }
    }
    // Same rule for the signature text.
    val info = remember {
        if (viewModel.userInfo?.infoAuditStatus == 0) {
            viewModel.userInfo?.newUserInfo ?: ""
        } else {
            viewModel.userInfo?.userInfo ?: ""
        }
    }
    // These seeded values are the baseline that every change-detection effect below compares
    // against, so they must stay fixed for the screen's lifetime.
    val avatarState = remember { mutableStateOf(avatar) }
    val nameTextFieldState = rememberTextFieldState(name)
    val infoTextFieldState = rememberTextFieldState(info)
    // 资料有修改，且昵称不为空、不含空白字符时才能保存
    val nameChanged = userInfoChangedState.value
            && nameTextFieldState.text.isNotEmpty()
            && !nameTextFieldState.text.any { it.isWhitespace() }
    // A missing user seeds the gender as 0, which the gender row shows as not set.
    val genderIntState = remember { mutableIntStateOf(viewModel.userInfo?.gender ?: 0) }

    // 头像修改检测
    LaunchedEffect(avatarState.value) {
        // TextUtils.equals compares character by character, so the edited text and the seeded
        // String are compared by content whatever CharSequence types they are.
        if (!TextUtils.equals(avatarState.value, avatar)) {
            userInfoChangedState.value = true
        } else if (
            TextUtils.equals(avatarState.value, avatar)
            && TextUtils.equals(nameTextFieldState.text, name)
            && TextUtils.equals(infoTextFieldState.text, info)
            && viewModel.userInfo?.let { genderIntState.intValue == it.gender } == true
        ) {
            userInfoChangedState.value = false
        }
    }
    // 昵称修改检测
    LaunchedEffect(nameTextFieldState.text) {
        if (!TextUtils.equals(nameTextFieldState.text, name)) {
            userInfoChangedState.value = true
        } else if (
            TextUtils.equals(avatarState.value, avatar)
            && TextUtils.equals(nameTextFieldState.text, name)
            && TextUtils.equals(infoTextFieldState.text, info)
            && viewModel.userInfo?.let { genderIntState.intValue == it.gender } == true
        ) {
            userInfoChangedState.value = false
        }
    }
    // 信息修改检测
    LaunchedEffect(infoTextFieldState.text) {
        if (!TextUtils.equals(infoTextFieldState.text, info)) {
            userInfoChangedState.value = true
        } else if (
            TextUtils.equals(avatarState.value, avatar)
            && TextUtils.equals(nameTextFieldState.text, name)
            && TextUtils.equals(infoTextFieldState.text, info)
            && viewModel.userInfo?.let { genderIntState.intValue == it.gender } == true
        ) {
            userInfoChangedState.value = false
        }
    }
    // 性别修改检测
    LaunchedEffect(genderIntState.intValue) {
        val userInfo = viewModel.userInfo
        if (userInfo != null) {
            if (genderIntState.intValue != userInfo.gender) {
                userInfoChangedState.value = true
            } else if (
                TextUtils.equals(avatarState.value, avatar)
                && TextUtils.equals(nameTextFieldState.text, name)
                && TextUtils.equals(infoTextFieldState.text, info)
                && viewModel.userInfo?.let { genderIntState.intValue == it.gender } == true
            ) {
                userInfoChangedState.value = false
            }
        } else {
            // With no user loaded there is nothing to compare against, so any gender value,
            // including the initial 0, counts as a change.
            userInfoChangedState.value = true
        }
    }

    val backgroundColor = if (isDarkMode) Color.Black else colorResource(id = Color2.color_0xFFF7F7F7)

    // imePadding and navigationBarsPadding keep the content above the keyboard and the navigation
    // bar; the status bar is handled by the manual top padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(top = statusBarHeight)
            .imePadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        /**
         * 1. 保存状态栏
         */
        TopBar(
            nameChanged,
            { showSaveAlertDialog(saveAlertState) },
            onBackPress, isDarkMode
        )
        /**
         * 2. 用户信息主体
         */
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 空出一块顶部空间
            Spacer(modifier = Modifier.height(16.dp))

            /**
             *- 2.1 头像编辑栏
             */
            PhotoBar(avatarState, takePhotoDialogState, isDarkMode)

            // 空出一块顶部空间
            Spacer(modifier = Modifier.height(16.dp))
            /**
             *- 2.2 昵称简介编辑栏
             */
            EditUserInfoBar(
                nameTextFieldState, infoTextFieldState,
                genderIntState, genderDialogState, isDarkMode
            )
            // 空出一块顶部空间
            Spacer(modifier = Modifier.height(16.dp))
            /**
             *- 2.3 手机绑定栏
             */
            PhoneBar(viewModel, onBackPress, wechatBindState, isDarkMode)
        }
    }

    /**
     * 3. 对话框
     */
    if (genderDialogState.value) {
        /**
         * 3.1 选择性别对话框
         */
        GenderSelectAlertDialog(genderDialogState, genderIntState, isDarkMode)
    } else if (takePhotoDialogState.value) {
        /**
         * 3.2 选择头像对话框
         */
        TakePhotoAlertDialog(
            takePhotoDialogState,
            avatarState,
            isDarkMode
        )
    } else if (wechatBindState.value) {
        /**
         * 3.3 微信绑定对话框
         */
        val wechatNickName = viewModel.userInfo?.wechatNickname ?: ""
        // The WeChat nickname is the dialog's body text; confirming closes the dialog first and
        // then runs the unbind.
        WechatBindAlertDialog(
            wechatNickName, wechatBindState, isDarkMode
        ) {
            unbindWechatAccount()
        }

    } else if (saveAlertState.value) {
        /**
         * 3.4 保存数据对话框
         */
        EditSaveAlertDialog(saveAlertState, isDarkMode) {
            // Runs only from the save dialog's save button; it validates the input, pushes all
            // four fields and leaves the screen.
            saveUserInfo(
                nameTextFieldState, context, viewModel,
                infoTextFieldState, genderIntState, avatarState,
                onBackPress
            )
        }
    }
}

/**
 * 保存修改后的信息
 */
private fun saveUserInfo(
    nameTextFieldState: TextFieldState,
    context: Context,
    viewModel: AccountViewModel,
    infoTextFieldState: TextFieldState,
    genderIntState: MutableIntState,
    avatarState: MutableState<String>,
    onBackPress: () -> Unit
) {
    val nickname = nameTextFieldState.text
    // Same rule as nameChanged: an empty nickname or one with any whitespace shows a toast and
    // stops before anything is sent.
    if (nickname.isEmpty() || nickname.any { it.isWhitespace() }) {
        CustomToastUtil.showTop(context, "请重新设置昵称")
        return
    }
    val accountBean = viewModel.userInfo
    // A null userInfo skips the character check.
    if (accountBean != null) {
        // {0,} allows any length, including zero, of the characters in this class: the given
        // Unicode range plus ASCII letters and digits. For example "Tom_1" fails because the
        // underscore is outside the class, while "Tom1" passes.
        val reg = "[\u4e00-\u9fa5a-zA-Z0-9]{0,}"
        if (!nickname.matches(reg.toRegex())) {
            CustomToastUtil.showTop(context, "昵称只支持中文、英文、数字")
            return
        }
    }
    // The fields are sent in the order nickname, signature, gender, avatar; the avatar may still
    // be the original URL when only the text changed.
    viewModel.updateUser(
        nameTextFieldState.text.toString(),
        infoTextFieldState.text.toString(),
        genderIntState.intValue,
        avatarState.value
    )
    // Leaves the screen right after updateUser is called, without waiting for any result from it.
    onBackPress.invoke()
}

/**
 * 显示保存数据对话框
 */
private fun showSaveAlertDialog(saveAlertState: MutableState<Boolean>) {
    // Only opens the confirm dialog; the save itself happens in saveUserInfo.
    saveAlertState.value = true
}

/**
 * Unbinding is left entirely to AccountManager; the screen's own state is not changed here.
 */
private fun unbindWechatAccount() {
    AccountManager.unbindWechat()
}

/**
 * Lists the account's phone, WeChat binding, user id and invite-code rows; the second parameter is
 * the screen's back callback, passed on to PromoteCode, and showToastState is the WeChat dialog
 * flag.
 */
@Composable
private fun PhoneBar(model: AccountViewModel,onDeleteAccountClick: () -> Unit,showToastState: MutableState<Boolean>,isDarkText: Boolean) {

    val context = LocalContext.current
    val density = LocalDensity.current
    // Tap counter and time of the last tap for the phone row's hidden gesture; both survive
    // recomposition but are lost when PhoneBar leaves composition.
    val count = remember { mutableStateOf(0) }
    val lastClickTime = remember { mutableStateOf(0L) }
    // Empty until the fifth quick tap fills it; the OAID row below is shown only when it is
    // non-empty.
    val oaidState = remember { mutableStateOf("") }
    val oaid by oaidState

    Column {
        // 手机号
        CardRow(isDarkText, true, {
            // Tapping the phone row copies nothing; it only feeds the tap counter with a 1000 ms
            // window between taps.
            onRepeatedTap(1000L, lastClickTime, count, oaidState)
        }) {
            InfoRowLabel("手机号", isDarkText)
            Spacer(Modifier.width(12.dp))
            Text(
                text = model.userInfo?.phone ?: "",
                modifier = Modifier.fillMaxWidth(),
                color = if (isDarkText) Color.White.copy(alpha = 0.9f) else Color.Black,
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }

        Spacer(Modifier.height(16.dp))

        // This row's action depends on the current binding, as decided by onWechatBindClick.
        CardRow(isDarkText, true, { onWechatBindClick(model,showToastState) }) {
            InfoRowLabel("微信", isDarkText)
            Spacer(Modifier.width(12.dp))
            Text(
                text = model.userInfo?.wechatNickname?.takeIf { it.isNotEmpty() } ?: "未绑定",
                modifier = Modifier.weight(1f),
                color = if (!model.userInfo?.wechatNickname.isNullOrEmpty()) {
                    if (isDarkText) Color.White.copy(alpha = 0.9f) else Color.Black
                } else {
                    (if (isDarkText) Color.White else Color.Black).copy(alpha = 0.3f)
                },
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Icon(
                painter = painterResource(R.drawable.ic_next_minepage),
                contentDescription = "",
                modifier = Modifier.size(16.dp),
                tint = (if (isDarkText) Color.White else Color.Black).copy(alpha = 0.3f)
            )
        }

        Spacer(Modifier.height(16.dp))

        // Tapping the id row copies the id shown in it.
        CardRow(isDarkText, true, { copyUserId(context,model)}) {
            InfoRowLabel("围观号", isDarkText)
            Spacer(Modifier.width(12.dp))
            Text(
                text = model.userInfo?.userId.toString(),
                modifier = Modifier.fillMaxWidth(),
                color = if (isDarkText) Color.White.copy(alpha = 0.9f) else Color.Black,
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }

        // PromoteCode always adds a 16 dp spacer first, then draws at most one invite-code row.
        PromoteCode(model,onDeleteAccountClick,isDarkText)

        // Only after the hidden gesture has run once; tapping this row copies the value.
        if (oaid.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            CardRow(isDarkText, true, { copyOaidToClipboard(context,oaidState)}) {
                InfoRowLabel("OAID", isDarkText)
                Spacer(Modifier.width(12.dp))
                Text(
                    text = oaid,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (isDarkText) Color.White.copy(alpha = 0.9f) else Color.Black,
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 21.dp.toSp() }
                )
            }
        }
    }

}

/**
 * Shows the circular avatar with a small camera badge; tapping the badge opens the photo dialog.
 */
@Composable
private fun PhotoBar(
    avatarUrl: MutableState<String>,
    showDialogState: MutableState<Boolean>,
    isDark: Boolean,
){

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.TopStart ) {


        Box(modifier = Modifier
            .align(alignment = Alignment.Center )
            .size(86.dp)) {
            Box {
                // Bundled placeholder drawn first, under the AsyncImage in the same Box, so it
                // shows wherever the loaded picture does not cover it, such as when the avatar
                // value is empty.
                Image(
                    painter = painterResource(DrawableRes2.ic_user_smile),
                    contentDescription = "avatar",
                    modifier = Modifier
                        .align(alignment = Alignment.Center )
                        .size(80.dp),
                    contentScale = ContentScale.Crop)

                // clip comes before size, so the loaded picture is cut to an 80 dp circle centred
                // in the 86 dp box.
                AsyncImage(modifier = Modifier
                    .align(alignment = Alignment.Center )
                    .clip(CircleShape)
                    .size(80.dp),

                    model = avatarUrl.value,
                    contentDescription = "avatar",
                    contentScale = ContentScale.Crop )
            }

            // The border colour matches the page background, which sets the badge apart from the
            // avatar it overlaps; null interaction source and indication mean the tap shows no
            // ripple.
            Image(
                painter = painterResource(DrawableRes2.ic_user_takephoto),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(30.dp)
                    .border(
                        width = 2.1.dp,
                        color = if (isDark) Color.Black else Color.White,
                        shape = CircleShape
                    )
                    .clickable(interactionSource = null, indication = null) { showDialog(showDialogState) },
                contentScale = ContentScale.Crop)

        }

    }
}

/**
 * Shows one of three invite-code rows, chosen in order: the user's own code when they are a
 * promoter, an input field when binding is allowed, or the bound code when promoterId is
 * non-empty; otherwise only the spacer is drawn.
 */
@Composable
fun PromoteCode(
    viewModel: AccountViewModel,
    onBackPress : () -> Unit,
    isDark : Boolean = SettingUtils.Setting.isHomeDarkMode(),

){

    var context = LocalContext.current


    val density = LocalDensity.current

    Spacer(modifier = Modifier.height(16.dp ))

    //邀请码
    if(viewModel.userInfo?.isPromoter == true){

        // The promoter row is the only tappable one; the tap goes to onPromoteClick, which runs
        // ShareUrlLoader.
        CardRow(
            isDarkMode = isDark,
            isClickable = true,
            onClick = {
                viewModel.onPromoteClick(context)
            },
            content = {

                Text(buildAnnotatedString {
                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }){
                        append("我的邀请码：")
                    }

                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0x66FFFFFF else 0x66262400),
                            fontSize = 12.dp.toSp(),
                            fontWeight = FontWeight.W400
                        )
                    }){
                        append("    (点击查看邀请码二维码)")
                    }
                }, modifier = Modifier
                    .padding(start = 4.dp),
                    style = with(density) {
                        TextStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }
                )
            },


        )
    }else if(viewModel.userInfo?.showBind == true){
        //输入 邀请码
        val textFieldState = rememberTextFieldState()
        CardRow(
            isDarkMode = isDark,
            isClickable = false,
            content = {

                TextField(
                    state = textFieldState ,
                    textStyle = with(density) {
                        TextStyle(
                            color = Color(if (isDark) 0xFFFFFFFF else 0xFF000000),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W600
                        )
                    },
                    placeholder = {
                        with(density) {
                            Text("请输入抽成邀请码", style = TextStyle(
                                color = Color(if (isDark) 0xFFFFFFFF else 0xFF000000),
                                fontSize = 14.dp.toSp(),
                                fontWeight = FontWeight.W600
                            )
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 0.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.background,
                        unfocusedContainerColor = MaterialTheme.colorScheme.background,
                        focusedPlaceholderColor = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                        unfocusedPlaceholderColor = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                        focusedTextColor = MaterialTheme.colorScheme.onBackground,
                        unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    ),
                )

                //绑定 按钮
                Row(verticalAlignment = Alignment.CenterVertically,) {
                    Text("提交",
                        modifier = Modifier
                            .clickable {
                                // Passes the field state and the back callback to
                                // onPromoteInputClick; that callback becomes the buttonClickable
                                // argument of BindPromoteLoader.
                                textFieldState.onPromoteInputClick(viewModel, context) {
                                    onBackPress()
                                }
                            }
                        ,
                        style = with(density) {
                            TextStyle(
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 13.dp.toSp(),
                                fontWeight = FontWeight.W500,
                            )
                        }

                    )
                }

            })


    }
    else if(viewModel.userInfo?.promoterId?.isNotEmpty() == true){

        // Read-only row: a label span followed by a larger span holding the promoter id.
        CardRow(
            isDarkMode = isDark,
            isClickable = false,
            content = {

                Text(buildAnnotatedString {
                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }){
                        append("邀请码：")
                    }

                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0xFFFFFFFF else 0xFF262400),
                            fontSize = 16.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }){
                        append(viewModel.userInfo?.promoterId ?: "")
                    }

                }, modifier = Modifier
                    .padding(start = 4.dp),
                    style = with(density) {
                        TextStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }
                )
            },


            )
    }else{
    }




}

/**
 * Bottom sheet offering camera or gallery for a new avatar. Both paths put the image into one
 * remembered file, open a clip activity with its path, and handlePhotoPickResult turns the
 * returned path into the new avatar value and closes this dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("Recycle")
@Composable
fun TakePhotoAlertDialog(
    dialogState: MutableState<Boolean>,
    takePhotoPathState: MutableState<String>,
    darkMode: Boolean = SettingUtils.Setting.isHomeDarkMode()
) {

    val context = LocalContext.current
    val density = LocalDensity.current

    val backgroundColor = if (darkMode) Color(0xFF262626) else Color.White

    // Shared by both paths to start the clip activity, so there is one result handler for the
    // camera and the gallery.
    val imageResultLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handlePhotoPickResult(takePhotoPathState, dialogState, context, result)
    }
    // Created once per dialog entry with a time-based name in the app's files directory, so
    // recompositions keep the same target file; the gallery copy overwrites this same file.
    val cameraImageFile = remember { File(context.filesDir, "${System.currentTimeMillis()}_image.jpeg") }
    val photoUri = remember {
        // The authority must match a FileProvider declared in the manifest with that exact name,
        // otherwise getUriForFile throws an IllegalArgumentException while this dialog composes.
        FileProvider.getUriForFile(
            context, "${context.packageName}.fileprovider", cameraImageFile
        )
    }

    // TakePicture writes into photoUri and reports only success or failure; on success the file
    // behind that URI is sent to the clip screen, and a failed capture does nothing here.
    val cameraLauncher = rememberLauncherForActivityResult(TakePicture()) { success ->
        if (success) {
            onPhotoCaptured(imageResultLauncher, context, cameraImageFile, true)
        }
    }

    // True only while the permission request is pending, so the explanation banner sits above the
    // system prompt.
    var showCameraPermissionAlert by remember { mutableStateOf(false) }

    val requestCameraPermissionLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        showCameraPermissionAlert = false
        // The banner is hidden on either answer; a denial leaves the sheet open and starts
        // nothing.
        if (isGranted) {
            // Permission granted, launch the camera.
            cameraLauncher.launch(photoUri)
        }
    }

    // The picker gives a content URI, or null when nothing is picked, and handlePickedImage copies
    // it into cameraImageFile before clipping.
    val mediaLauncher = rememberLauncherForActivityResult(PickVisualMedia()) { uri ->
        handlePickedImage(context, imageResultLauncher, cameraImageFile, uri)
    }


    // The actual bottom sheet content
    BasicAlertDialog(
        onDismissRequest = { dialogState.value = false },
        modifier = Modifier.fillMaxSize().padding(all = 0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
        content = {
            Box(modifier = Modifier.fillMaxSize()) {
                // Explains the camera permission while it is being requested
                if (showCameraPermissionAlert) {
                    // Explanation card at the top of the screen, shown only during the camera
                    // permission request.
                    Box(modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .heightIn(min = 100.dp)
                        .background(backgroundColor, shape = RoundedCornerShape(16.dp))
                        .padding(horizontal = 16.dp)
                    ) {
                        Text(
                            text = "使用拍照权限: 拍图片上传用作头像使用",
                            modifier = Modifier.align(Alignment.Center),
                            color = if (darkMode) Color.White else Color.Black,
                            fontSize = density.run { 20.dp.toSp() },
                            textAlign = TextAlign.Center,
                            lineHeight = density.run { 30.dp.toSp() }
                        )
                    }
                }
                // The option sheet itself, pinned to the bottom with rounded top corners, the same
                // layout as the gender dialog.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(backgroundColor, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                        .padding(horizontal = 16.dp)
                        .align(Alignment.BottomCenter),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    BottomSheetHeader(
                        isDarkMode = darkMode,
                        title = stringResource(Strings.text_change_your_profile_picture)
                    ) {
                        dialogState.value = false
                    }
                    DialogOptionItem(
                        isDarkMode = darkMode,
                        text = stringResource(Strings.text_photograph),
                    ) {
                        // With the permission already granted the camera starts at once; otherwise
                        // the system request goes out and the banner is shown until it answers.
                        if (AppHelper.hasCameraPermission()) {
                            cameraLauncher.launch(photoUri)
                        } else {
                            requestCameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                            showCameraPermissionAlert = true
                        }
                    }

                    // Opens the system media picker; the result arrives in mediaLauncher's
                    // callback.
                    DialogOptionItem(
                        isDarkMode = darkMode,
                        text = stringResource(Strings.text_select_from_album),
                        onClick = {
                            mediaLauncher.launch(
                                input = PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                            )
                        },
                    )

                    Spacer(modifier = Modifier.height(43.dp))
                }
            }

        }
    )
}

// ── TopBar ───────────────────────────────────────────────────

@Composable
private fun TopBar(
    hasChanges: Boolean,
    onSave: () -> Unit,
    onBack: () -> Unit,
    isDark: Boolean,
) {
    // Back button, centred title, and a save text that only responds when hasChanges is true.
    val d = LocalDensity.current
    Row(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button calls the callback directly, without checking for unsaved edits.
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
        Text(
            text = stringResource(id = Strings.text_userinfo_title),
            color = if (isDark) Color.White else Color.Black,
            fontSize = d.run { 20.dp.toSp() },
            lineHeight = d.run { 27.dp.toSp() },
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = stringResource(id = Strings.text_save),
            color = when {
                hasChanges -> RedColor
                isDark -> Color.White.copy(alpha = 0.4f)
                else -> RedColor.copy(alpha = 0.3f)
            },
            fontSize = d.run { 17.dp.toSp() },
            lineHeight = d.run { 23.dp.toSp() },
            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                // The text stays clickable but does nothing without changes; with changes it runs
                // onSave, which opens the confirm dialog.
                if (hasChanges) onSave()
            },
        )
    }
}

/**
 * 处理相册返回的 uri：复制为本地 File 后跳转裁剪页。
 */
fun handlePickedImage(
    context: Context,
    launcher: ActivityResultLauncher<Intent>,
    tempImageFile: File,
    uri: Uri?,
) {
    // A null URI means nothing was picked: a toast, and no file is written or activity started.
    if (uri == null) {
        CustomToastUtil.showTop(context, Strings.text_not_selected, 0)
        return
    }
    try {
        // openInputStream may return null for a provider that gives no stream, which is handled as
        // nothing picked.
        val inputStream = context.contentResolver.openInputStream(uri)
        if (inputStream == null) {
            CustomToastUtil.showTop(context, Strings.text_not_selected, 0)
            return
        }
        // Both use blocks close their streams even if the copy throws; the existing file content
        // is replaced, not appended.
        inputStream.use { input ->
            tempImageFile.outputStream().use { output ->
                val buffer = ByteArray(4096)
                var bytesRead: Int
                // Copies in 4096-byte chunks until read returns -1, writing only the bytesRead
                // filled bytes of each chunk, so a short last chunk adds no stale bytes.
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
                output.flush()
            }
        }
        // AppHelper.isSquareScreen picks the pad clip activity; the copied file's absolute path
        // goes in the "path" extra, the same key handlePhotoPickResult reads back.
        val intent = Intent(
            context, if (AppHelper.isSquareScreen()) ClipImagePadActivity::class.java else ClipImageActivity::class.java
        ).apply {
            putExtra("path", tempImageFile.absolutePath)
        }
        launcher.launch(intent)
    } catch (e: Throwable) {
        // Any failure in opening, copying or launching, including a missing activity, ends in this
        // error toast instead of a crash.
        CustomToastUtil.showTop(context, Strings.text_select_photo_error, 0)
    }
}

/**
 * Both helpers only clear the given flag; dismissBindAlert is what the WeChat dialog uses for
 * dismiss, cancel and confirm.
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
    // Unbind confirmation card: a title from resources, contentText (the bound WeChat nickname) as
    // the body, then cancel and confirm separated by hairlines.
    val d = LocalDensity.current
    val cardBg = if (isDark) {
        colorResource(id = Color2.color_0xFF1A1A1A)
    } else {
        Color.White
    }
    // Body text at 60 or 80 percent alpha and divider lines at 10 or 6 percent alpha, the first
    // value for dark mode and the second for light.
    val subTitleColor = (if (isDark) Color.White else Color.Black).copy(alpha = if (isDark) 0.6f else 0.8f)
    val lineColor = (if (isDark) Color.White else Color.Black).copy(alpha = if (isDark) 0.1f else 0.06f)
    val cancelColor = (if (isDark) Color.White else Color.Black).copy(alpha = 0.6f)

    BasicAlertDialog(
        onDismissRequest = { dismissBindAlert(showAlert) },
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(0.dp).background(Color.Transparent))
        // widthIn caps the card at 400 dp so it does not stretch across wide screens; the outer 32
        // dp padding keeps it off the edges on narrow ones.
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .widthIn(max = 400.dp)
                .background(cardBg, RoundedCornerShape(12.dp)),
        ) {
            Text(
                text = stringResource(id = R.string.wechat_bind_content_title),
                fontSize = d.run { 16.dp.toSp() },
                lineHeight = d.run { 20.dp.toSp() },
                color = if (isDark) Color.White else Color.Black,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 16.dp, start = 16.dp, end = 16.dp)
                    .fillMaxWidth(),
                letterSpacing = 0.sp,
                fontFamily = FontFamily.Default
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
                fontFamily = FontFamily.Default
            )
            // Horizontal 1 dp divider: padding comes before height, so the top 14 dp is gap and
            // only the last 1 dp is filled with the line colour.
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
                    text = stringResource(id = R.string.cancel),
                    fontSize = d.run { 15.dp.toSp() },
                    lineHeight = d.run { 20.dp.toSp() },
                    color = cancelColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable { dismissBindAlert(showAlert) }
                        .wrapContentHeight(Alignment.CenterVertically),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    letterSpacing = 0.sp,
                    fontFamily = FontFamily.Default
                )
                Spacer(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(lineColor)
                )
                Text(
                    text = stringResource(id = R.string.confirm),
                    fontSize = d.run { 15.dp.toSp() },
                    lineHeight = d.run { 20.dp.toSp() },
                    color = RedColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable {
                            // The dialog closes before onClick runs, so the unbind starts with the
                            // dialog already dismissed.
                            dismissBindAlert(showAlert)
                            onClick()
                        }
                        .wrapContentHeight(Alignment.CenterVertically),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    letterSpacing = 0.sp,
                    fontFamily = FontFamily.Default
                )
            }
        }
    }
}

// Opens the clip screen for the captured photo, or tells the user no photo was taken
private fun onPhotoCaptured(
    clipLauncher: ActivityResultLauncher<Intent>,
    context: Context,
    file: File,
    isSuccess: Boolean,
) {
    // Opens the clip activity for the captured file, using AppHelper.isPad to choose the pad
    // variant and the same "path" extra; a false isSuccess only shows a toast, though the camera
    // callback calls this only with true.
    if (isSuccess) {
        val intent = Intent(
            context,
            if (AppHelper.isPad()) ClipImagePadActivity::class.java else ClipImageActivity::class.java
        )
        intent.putExtra("path", file.absolutePath)
        clipLauncher.launch(intent)
    } else {
        CustomToastUtil.showTop(context, Strings.has_not_take_photo, 0)
    }
}
