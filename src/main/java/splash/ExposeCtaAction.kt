/*
 * Sends an "app_cta" analytics event with a value computed by difDay from the exposure counter,
 * runs trackFirstLaunch, and calls onDone last.
 */
package splash

import androidx.compose.runtime.MutableIntState
import com.torrerex.dependencies.track.OneTrackAnalytics

class ExposeCtaAction(
    private val onDone: () -> Unit,
    private val exposeCount: MutableIntState
) {

    suspend operator fun invoke() {
        OneTrackAnalytics.track(
            "app_cta", mapOf(
                "expose_cnt" to difDay(exposeCount)
            )
        )
        trackFirstLaunch()
        onDone()
    }
}
