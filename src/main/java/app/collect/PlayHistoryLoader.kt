/*
 * Looks up a PlayHistory for an id, first in DataUtils and then in MMKV, and may return null.
 */
package app.collect

import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.storyline.base_data.video.entity.PlayHistory
import kotlinx.coroutines.CoroutineScope

/**
 * 加载播放历史信息
 */
class PlayHistoryLoader(
    private val id: String
) : suspend (CoroutineScope) -> PlayHistory? {

    override suspend fun invoke(scope: CoroutineScope): PlayHistory? {
        val playParamsObj = DataUtils.getInstance().getData("play_history_params_" + (id))

        // The DataUtils key carries a prefix, while the MMKV fallback is keyed by the bare id.
        return if (playParamsObj is PlayHistory) {
            playParamsObj
        } else {
            CollectAndHistoryManager.mmkv.decodeParcelable(id, PlayHistory::class.java)
        }
    }
}
