/*
 * Suspend block that stores the name returned by AccountManager.refreshName in the given state,
 * replacing whatever the state held.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

/**
 * 刷新用户名
 */
internal class MineScreenDialogNewUserClosure2x1x1x3x7x1x1(
    private val userNameState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        userNameState.value = AccountManager.refreshName()
    }
}
