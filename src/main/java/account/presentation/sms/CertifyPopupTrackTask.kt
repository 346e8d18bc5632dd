/*
 * Suspend task that reports a confirm click on the certify_num popup, using the page entry from
 * the page info given at construction.
 */
package account.presentation.sms

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/**
 * certify_num 弹窗确认打点任务
 */
class CertifyPopupTrackTask(
    private val pageInfo: Map<String, Any>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null map or a missing page key sends a null page value.
        OneTrackAnalytics.track("function_popup_click", mapOf(
            "popup_type" to "certify_num",
            "page" to pageInfo?.get("page"),
            "click_position" to "confirm"
        ))
    }
}
