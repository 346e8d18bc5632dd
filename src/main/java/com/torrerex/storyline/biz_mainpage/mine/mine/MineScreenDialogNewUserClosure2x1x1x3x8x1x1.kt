/*
 * Suspend block that awaits AccountManager.refreshName and writes its result into the supplied
 * user name state, overwriting the old value.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

/**
 * 刷新用户名
 */
internal class MineScreenDialogNewUserClosure2x1x1x3x8x1x1(
    private val userNameState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        userNameState.value = AccountManager.refreshName()
    }
}
