/*
 * Suspend function object for the popup's confirm button: it opens the user level screen when
 * logged in, or starts login otherwise, then closes the popup and logs the click as check.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import android.content.Context
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

class ConfirmPopupCoroutine(
    private val context: Context,
    private val onClose: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (AccountManager.isLogin()) {
            UserLevelActivity.launch(context)
        } else {
            // 立即前往登录
            AccountManager.login(context)
        }
        // onClose runs on both branches, and before the analytics event is sent.
        onClose()
        OneTrackAnalytics.track(
            "function_popup_click",
            mutableMapOf(
                "popup_type" to "medal_intro",
                "click_position" to "check"
            )
        )
    }
}
