/*
 * Suspend task that reports a wechat click on login_popup and needs no constructor input.
 */
package account.presentation.sms

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 登录弹窗点击微信打点任务
 */
class WechatPopupTrackTask : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The page is read from lastPageInfo when the task runs, and a null result sends a null
        // page.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track("function_popup_click", mapOf(
            "popup_type" to "login_popup",
            "click_position" to "wechat",
            "page" to pageInfo?.get("page")
        ))
    }
}
