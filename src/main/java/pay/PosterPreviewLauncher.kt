/*
 * Builds four widget poster previews off the main thread and publishes them into two Compose
 * states. Invoking it launches an IO coroutine that puts the current poster first, then the next
 * history video's poster, then recommendations, padding with empty entries. The list is cut to
 * four and written on Main along with a matching list of poster strings. Any exception is logged
 * and leaves both states unchanged.
 */
package pay

import android.util.Log

import androidx.compose.runtime.MutableState

import app.collect.CollectAndHistoryManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PosterPreviewLauncher(
    private val vertPoster: String?,
    private val oneId: String?,
    private val manager: PayBottomSheetManager,
    private val posterState: MutableState<List<WidgetPosterInfo>>,
    private val recommendState: MutableState<List<String>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Returns right after launching, so the caller does not wait for the history and
        // recommendation lookups.
        scope.launch(Dispatchers.IO) {
            loadPosterPreview(vertPoster, oneId, posterState, recommendState)
        }
    }

    private suspend fun loadPosterPreview(
        vertPoster: String?,
        oneId: String?,
        posterState: MutableState<List<WidgetPosterInfo>>,
        recommendState: MutableState<List<String>>
    ) {
        try {
            val posters = mutableListOf<WidgetPosterInfo>()
            posters.add(WidgetPosterInfo(vertPoster, oneId, 1, 0L))

            val nextVideo = CollectAndHistoryManager.getNextHistoryVideo(oneId.orEmpty())
            // A missing video or empty poster falls back to repeating the current entry, so the
            // second slot is still filled.
            if (nextVideo != null && nextVideo.poster?.isNotEmpty() == true) {
                posters.add(WidgetPosterInfo(nextVideo.poster, nextVideo.oneId, nextVideo.number ?: 1, 0L))
            } else {
                posters.add(WidgetPosterInfo(vertPoster, oneId, 1, 0L))
            }

            // Null ids are dropped, and the fallback can list the current id twice.
            val excludeIds = posters.mapNotNull { it.oneId }
            val recommendPosters = manager.fetchRecommendPostersWithInfo(excludeIds)
            posters.addAll(recommendPosters)

            // Fill up to four preview slots with empty entries
            while (posters.size < 4) {
                posters.add(WidgetPosterInfo(null, null, 1, 0L))
            }
            withContext(Dispatchers.Main) {
                updatePreviewPosters(posters, posterState, recommendState)
            }
        } catch (e: Exception) {
            Log.e(manager.TAG, "Error fetching posters for desktop preview", e)
        }
    }

    private fun updatePreviewPosters(
        posters: List<WidgetPosterInfo>,
        posterState: MutableState<List<WidgetPosterInfo>>,
        recommendState: MutableState<List<String>>
    ) {
        // Example: current, next and three recommendations make five entries, so the last
        // recommendation is dropped.
        posterState.value = posters.take(4)
        // Built from the truncated list so indices line up with posterState, with null posters
        // becoming empty strings.
        recommendState.value = posterState.value.map { it.vertPoster ?: "" }
    }
}
