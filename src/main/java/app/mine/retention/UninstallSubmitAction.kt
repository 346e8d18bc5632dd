/*
 * A suspend function object that builds one feedback record from the current user id, the device
 * id and the selected reasons. It then sends that record through the feedback API.
 */
package app.mine.retention

import androidx.compose.runtime.MutableState

import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.UnInstallFeedback
import com.torrerex.storyline.biz_account.util.AccountManager

import app.api.UninstallFeedbackApi
import kotlinx.coroutines.CoroutineScope

/**
 * 提交卸载反馈：用户 ID、设备 ID 与所选原因。
 */
class UninstallSubmitAction(
    private val api: UninstallFeedbackApi,
    private val selected: MutableState<Set<String>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is null when no user info or user id is returned, and the null is passed on
        // unchanged.
        val userId = AccountManager.getUserInfoWithBlock()?.userId?.toString()

        val deviceId = IdUtils.getDeviceId()
        // Reasons are joined with commas in the set's iteration order, e.g. {"a","b"} gives "a,b".
        val feedback = UnInstallFeedback(
            userId,
            deviceId,
            selected.value.joinToString(",")
        )
        // Nothing is caught here, so a failing request propagates to the caller.
        api.uninstall(feedback)
    }
}
