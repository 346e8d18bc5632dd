/*
 * Waits the given time (none if zero or negative), then marks login pending on this activity and
 * starts a comment-sourced login.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.delay
import login.LoginSource

suspend fun PlayDetailActivity.loginAfterDelay(delayTime: Long) {
    if (delayTime > 0) {
        delay(delayTime)
    }
    PlayDetailActivity.setLoginPending(this,true)
    AccountManager.login(
        this,
        loginSource = LoginSource.COMMENT
    )
}
