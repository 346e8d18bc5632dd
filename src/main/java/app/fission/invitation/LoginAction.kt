/*
 * Starts login for the given activity, and resets InvitationClipboardManager's state if the login
 * call throws.
 */
package app.fission.invitation

import android.app.Activity
import com.torrerex.storyline.biz_account.util.AccountManager

/**
 * 触发登录的行为
 */
object LoginAction {
    suspend operator fun invoke(activity: Activity) {
        runCatching {
            AccountManager.login(activity)
        }.onFailure {
            InvitationClipboardManager.reset()
        }
    }
}
