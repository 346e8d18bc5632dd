/*
 * Suspend task that reports a close click on either the login popup or the certify_num popup,
 * reading phoneMode when it runs to pick the popup type.
 */
package account.presentation.sms

import androidx.compose.runtime.MutableState
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 关闭弹窗打点任务
 */
class ClosePopupTrackTask(
    private val phoneMode: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The page info is fetched when the task runs rather than passed in, and a null result
        // sends a null page.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track("function_popup_click", mapOf(
            "popup_type" to if (phoneMode.value) "login_popup" else "certify_num",
            "click_position" to "close",
            "page" to pageInfo?.get("page")
        ))
    }
}
