/*
 * Suspend task that reports a login_now button click, with the page entry from the page info
 * passed in, or null when it is absent.
 */
package account.presentation.sms

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/**
 * 点击登录按钮打点任务
 */
class LoginButtonTrackTask(
    private val pageInfo: Map<String, Any>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_button_click", mapOf(
            "button" to "login_now",
            "page" to pageInfo?.get("page")
        ))
    }
}
