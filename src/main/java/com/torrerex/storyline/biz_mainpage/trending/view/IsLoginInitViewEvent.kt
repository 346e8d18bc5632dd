/*
 * Suspends on the account manager's check and returns whether a user is logged in.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.biz_account.util.AccountManager

private suspend fun isLoginInitViewEvent() = AccountManager.isLogin()
