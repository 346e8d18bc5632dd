/*
 * Suspend block that performs a login through AccountManager while the shared loading state is
 * held true.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.CoroutineScope

/**
 * 登录，期间显示加载状态
 */
internal class LoginWithLoading(
    private val loginLoading: MutableState<Boolean>,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loginLoading.value = true
        AccountManager.login(context)
        // Reached only after login returns, so loading stays shown for the whole login call.
        loginLoading.value = false
    }
}
