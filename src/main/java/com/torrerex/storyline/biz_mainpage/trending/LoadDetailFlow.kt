/*
 * Requests the detail list for result.oneId and hands each emitted item's actorItems to the
 * episode selector manager. The empty catch drops any error, leaving the actors unchanged.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

class LoadDetailFlow(
    private val detailActivity: PlayDetailActivity,
    private val result: VideoDetailResult
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PlayDetailActivity.getVideoDetail(detailActivity).requestVideoDetailListAfterLogin(result.oneId)
            .catch {
                // 请求失败时忽略
            }
            .collect {
                // UI state is set on the main thread; a null controller or manager discards the
                // actors.
                withContext(Dispatchers.Main) {
                    detailActivity.playerController?.episodeSelectorManager?.setFollowActors(it.actorItems)
                }
            }
    }
}
