/*
 * Suspend task that reports a confirm click on login_popup, taking the page from the constructor's
 * map, or null if the map or its key is missing.
 */
package account.presentation.sms

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/**
 * 登录弹窗确认打点任务
 */
class LoginPopupTrackTask(
    private val pageInfo: Map<String, Any>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_popup_click", mapOf(
            "popup_type" to "login_popup",
            "page" to pageInfo?.get("page"),
            "click_position" to "confirm"
        ))
    }
}
