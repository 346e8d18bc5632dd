package app.repository

import android.util.Log

import app.collect.CollectAndHistoryManager

import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

import kotlinx.coroutines.CoroutineScope

class PreloadUrlCoroutine(
    private val entity: ShortVideoEpisodeVOEntity,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null oneId is looked up as an empty string, and the loaded play record is used
        // as the history record that decides whether to store.
        val history = CollectAndHistoryManager.loadPlayHistory(entity.oneId ?: "")
        // Store the url for preloading only when there is no history or it points at episode 1
        if((history?.number ?: 1) == 1){
            DataUtils.getInstance()
                .addData("preload-url-${entity.oneId}",url)
            Log.i("PRELOAD","add url ${entity.oneId}")
        }
    }
}
