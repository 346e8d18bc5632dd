package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import app.res.Color2

val RedColor = Color(0xFFFF002B)
val OrangeRedColor = Color(0xFFFA382E)

/**
 * 修改用户信息界面
 */
@Composable
fun EditUserInfoScreen(
    viewModel: AccountViewModel,
    onBackPress: () -> Unit
) {

    // Keyed on uiMode so the dark mode setting is read again when the system configuration
    // changes.
    val isDarkMode = remember(LocalConfiguration.current.uiMode) {
        SettingUtils.Setting.isHomeDarkMode()
    }

    val context = LocalContext.current

    /***********************************************************************************************
     * 此界面需要管理的状态
     **********************************************************************************************/
    val density = LocalDensity.current
    // The status bar height is padded by hand at the top; the IME and navigation bar insets are
    // handled by the modifiers below.
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }

    val genderDialogState = remember { mutableStateOf(false) }
    val takePhotoDialogState = remember { mutableStateOf(false) }
    val saveAlertState = remember { mutableStateOf(false) }
    val wechatBindState = remember { mutableStateOf(false) }
    // 是否修改过用户资料
    val userInfoChangedState = remember { mutableStateOf(false) }
    // These starting values are remembered once and are the baseline every change check compares
    // against; a later change to viewModel.userInfo does not move the baseline.
    val avatar = remember {
        // An audit status of 0 shows the pending new value instead of the approved one, so the
        // editor starts from what the user last submitted; the same rule is used for name and info
        // below.
        if (viewModel.userInfo?.avatarAuditStatus == 0) {
            viewModel.userInfo?.newAvatarUrl ?: ""
        } else {
            viewModel.userInfo?.avatarUrl ?: ""
        }
    }
    val name = remember {
        if (viewModel.userInfo?.nameAuditStatus == 0) {
            viewModel.userInfo?.newUserName ?: ""
        } else {
            viewModel.userInfo?.userName ?: ""
        }
    }
    val info = remember {
        if (viewModel.userInfo?.infoAuditStatus == 0) {
            viewModel.userInfo?.newUserInfo ?: ""
        } else {
            viewModel.userInfo?.userInfo ?: ""
        }
    }
    val avatarState = remember { mutableStateOf(avatar) }
    val nameTextFieldState = rememberTextFieldState(name)
    val infoTextFieldState = rememberTextFieldState(info)
    // 资料有修改，且昵称不为空、不含空白字符时才能保存
    val nameChanged = userInfoChangedState.value
            && nameTextFieldState.text.isNotEmpty()
            && !nameTextFieldState.text.any { it.isWhitespace() }
    // Missing userInfo or gender defaults to 0.
    val genderIntState = remember { mutableIntStateOf(viewModel.userInfo?.gender ?: 0) }

    // 头像修改检测
    LaunchedEffect(avatarState.value) {
        // The same full comparison runs in all four change effects: a field differing from its
        // starting value sets the flag, and the flag is only cleared once avatar, name, info and
        // gender all match again, so reverting one field never hides an edit still pending in
        // another.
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
        // When userInfo is null there is no gender to compare against, so any gender change,
        // including the first launch of this effect, counts as a modification.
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
            userInfoChangedState.value = true
        }
    }

    // Dark mode uses pure black; otherwise the background comes from a color resource.
    val backgroundColor = if (isDarkMode) Color.Black else colorResource(id = Color2.color_0xFFF7F7F7)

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
        // The dialogs are exclusive: when several flags are set, only the first in this chain
        // (gender, photo, WeChat, save) is shown.
        WechatBindAlertDialog(
            wechatNickName, wechatBindState, isDarkMode
        ) {
            // The unbind action currently has an empty body.
            unbindWechatAccount()
        }

    } else if (saveAlertState.value) {
        /**
         * 3.4 保存数据对话框
         */
        EditSaveAlertDialog(saveAlertState, isDarkMode) {
            // Saving runs only from the confirmation dialog; the top bar button just opens that
            // dialog.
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
    // Repeats the enable check in case this is reached with a blank or spaced nickname, e.g. "a b"
    // is refused here before any request is built.
    if (nickname.isEmpty() || nickname.any { it.isWhitespace() }) {
        context.showToast("请重新设置昵称")
        return
    }
    val accountBean = viewModel.userInfo
    // Accounts whose region is exactly "香港(+852)" skip the character check; a null userInfo also
    // skips it.
    if (accountBean != null && accountBean.region != "香港(+852)") {
        // Matches only CJK ideographs in U+4E00–U+9FA5, ASCII letters and digits; {0,} allows
        // empty, but emptiness was already rejected above.
        val reg = "[\u4e00-\u9fa5a-zA-Z0-9]{0,}"
        if (!nickname.matches(reg.toRegex())) {
            context.showToast("昵称只支持中文、英文、数字")
            return
        }
    }
    // All four fields are sent together, even unchanged ones, taken from the current editor state
    // rather than the starting values.
    val params = UpdateUserParam().apply {
        userName = nameTextFieldState.text.toString()
        userInfo = infoTextFieldState.text.toString()
        gender = genderIntState.intValue
        avatarUrl = avatarState.value
    }
    viewModel.callUpdateUserInfo(params)
    // The screen closes right after the update call is issued, without waiting for its result.
    onBackPress.invoke()
}

/**
 * 显示保存数据对话框
 */
private fun showSaveAlertDialog(saveAlertState: MutableState<Boolean>) {
    // Only raises the flag; the dialog itself is drawn by the screen's dialog chain.
    saveAlertState.value = true
}

private fun unbindWechatAccount() {

}
