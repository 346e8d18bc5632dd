/*
 * Acts as a suspend function on a CoroutineScope that records the offline_download_detail page
 * view through OneTrackAnalytics, without using the scope.
 */
package app.offline

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import kotlinx.coroutines.CoroutineScope

class OfflineDownloadTrack : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        trackPage(
            OneTrackAnalytics,
            "offline_download_detail"
        )
    }
}
