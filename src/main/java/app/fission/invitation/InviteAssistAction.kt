/*
 * Sends an assist request with the invite code and device id. On a successful reply it opens the
 * festival page, with the inviter id and reward chance added to the target URL's query. A failed
 * reply shows a top toast with the server message or a default text. The redeeming flag is cleared
 * afterward in every case.
 */
package app.fission.invitation

import android.app.Activity
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.festival.invitation.CheckClipboardResult
import com.torrerex.storyline.biz_mainpage.festival.invitation.FissionAssistRequest

/**
 * 执行助力请求的行为封装
 */
class InviteAssistAction(
    private val inviteCode: String,
    private val source: String,
    private val activity: Activity,
    private val targetUrl: String,
    private val result: CheckClipboardResult
) {
    suspend operator fun invoke() {
        try {
            // A blank device id is sent as null rather than as an empty string.
            val req = FissionAssistRequest(
                inviteCode = inviteCode,
                source = source,
                deviceId = IdUtils.getDeviceId().ifBlank { null }
            )
            val resp = InvitationClipboardManager.getApiOf().assist(req)
            val data = resp.data
            if (data != null && data.success) {
                // 原页面已关闭时退回到栈顶页面
                val targetActivity = activity.takeIf { !it.isFinishing && !it.isDestroyed }
                    ?: ActivityUtils.getTopActivity()
                        ?.takeIf { !it.isFinishing && !it.isDestroyed }
                // With no live page to start from, the flow ends quietly, and the finally block
                // still clears the flag.
                if (targetActivity == null) return
                val finalUrl = Uri.parse(targetUrl)
                    .buildUpon()
                    .appendQueryParameter("inviteId", result.inviterId)
                    .appendQueryParameter("rewardChance", data.rewardChance.toString())
                    .build()
                    .toString()
                FestivalActivity.start(targetActivity, finalUrl)
            } else {
                // An empty or whitespace-only server message falls back to the default text.
                val msg = resp.msg.takeIf { it.isNotBlank() } ?: "助力失败，请稍后重试"
                CustomToastUtil.showTop(activity, msg)
            }
        } catch (e: Exception) {
            CustomToastUtil.showTop(activity, "网络异常，请稍后重试")
        } finally {
            InvitationClipboardManager.setRedeeming(false)
        }
    }
}
