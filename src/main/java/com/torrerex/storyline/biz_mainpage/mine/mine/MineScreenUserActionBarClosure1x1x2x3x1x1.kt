/*
 * Suspend block that starts a login through AccountManager with the held context; unlike
 * LoginWithLoading it changes no loading state.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

/**
 * 登录
 */
internal class MineScreenUserActionBarClosure1x1x2x3x1x1(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AccountManager.login(context)
    }
}
