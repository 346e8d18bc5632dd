/*
 * Listener for AccountManager login state changes that copies the current user info into Compose
 * states. Each change launches a coroutine on the given scope that fetches the user info, stores
 * it, then derives the new-user dialog flag, name and avatar from it.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 登录状态监听器
 */
class MineLoginStateListener internal constructor(
    private val scope: CoroutineScope,
    private val stateDialogNewUser: MutableState<Boolean>,
    private val stateUserName: MutableState<String>,
    private val stateUserAvatar: MutableState<String>,
    private val userInfoDelegate: MutableState<UserInfo?>,
) : AccountManager.OnLoginStateChanged {
    override fun onChanged() {
        scope.launch {
            userInfoDelegate.value = AccountManager.getUserInfo()
            // A null user info yields false here, and an empty name and avatar below.
            stateDialogNewUser.value = userInfoDelegate.value?.isNew ?: false
            stateUserName.value = userInfoDelegate.value?.userName ?: ""
            stateUserAvatar.value = userInfoDelegate.value?.avatarUrl ?: ""
        }
    }
}
