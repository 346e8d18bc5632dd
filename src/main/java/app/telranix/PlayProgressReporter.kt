package app.telranix

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 播放进度上报：a card that stops playing hands its episode and position here, and they go into the
 * watch history (local and, through CollectAndHistoryManager, the server's).
 */
class PlayProgressReporter(private val scope: CoroutineScope) {

    /** [positionMs] is the position the episode [playOrder] of [oneId] stopped at. */
    fun reportProgress(oneId: String, playOrder: Int, positionMs: Int) {
        scope.launch { CollectAndHistoryManager.fetchShortVideoEpisodes(oneId, playOrder, positionMs) }
    }
}
