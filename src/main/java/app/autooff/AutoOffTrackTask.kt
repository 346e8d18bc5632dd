/*
 * A suspend function object that, when invoked, sends one fixed click event to OneTrackAnalytics,
 * naming the timer button and the detail page.
 */
package app.autooff

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

/**
 * 埋点：自动关闭 - 点击
 *
 * 埋点方式：自动关闭
 * 参数说明：有两组 key-value，分别是：
 * "button"："aut_off_timer"
 * "page"："detail"
 */
class AutoOffTrackTask : suspend (CoroutineScope) -> Unit {
    /**
     * The coroutine scope argument goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track(
            "function_button_click", mapOf(
                "button" to "aut_off_timer",
                "page" to "detail"
            )
        )
    }
}
