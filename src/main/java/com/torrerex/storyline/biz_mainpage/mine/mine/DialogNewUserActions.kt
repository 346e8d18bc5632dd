/*
 * Starts coroutines for the new-user dialog buttons, handing the shared MutableState objects to
 * coroutine bodies from DialogNewUserClear, DialogNewUserReset and DialogNewUserSubmit. Submit
 * first filters out repeat taps and unchanged input.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context
import androidx.compose.runtime.MutableState
import com.torrerex.storyline.base_data.account.entity.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// region 按钮

// 清除用户名按钮
private fun CoroutineScope.launchClearUserName(userNameState: MutableState<String>) {
    launch(
        block = DialogNewUserClear(userNameState)
    )
}

// 重置用户名按钮
private fun CoroutineScope.launchResetUserName(userNameState: MutableState<String>) {
    launch(
        block = DialogNewUserReset(userNameState)
    )
}

// 修改 / 新增 用户
private fun CoroutineScope.launchSubmitNewUser(
    userNameState: MutableState<String>,
    userInfo: UserInfo?,
    takePhotoPathState: MutableState<String>,
    stateLoading: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    context: Context
) {
    // While stateLoading is true, taps return here, so no second submit is launched.
    if (stateLoading.value) {
        // 解决连续点击可能出现的问题
        return
    }

    // A null userInfo compares as empty strings, so with no user, an empty name and an empty photo
    // path also stop here.
    if (userNameState.value == (userInfo?.userName ?: "") && takePhotoPathState.value == (userInfo?.avatarUrl ?: "")) {
        // 如果用户名和头像相同 => 无需后续操作
        return
    }

    // This is set before launching, so a tap right after already sees it; stateLoading is also
    // passed to the submit block.
    stateLoading.value = true
    launch(
        block = DialogNewUserSubmit(
            userNameState,
            userInfo,
            takePhotoPathState,
            dialogState,
            context,
            stateLoading
        )
    )
}
// endregion
