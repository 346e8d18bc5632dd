/*
 * After login, re-requests the detail list for result.oneId and applies each emitted item on the
 * main thread: it syncs payStatus into the held result, replaces the activity's detail and resets
 * episode states. If the request fails, the pay view model's login-success handling still runs,
 * but nothing is updated.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext

class LoginDetailFlow(
    private val detailActivity: PlayDetailActivity,
    private val result: VideoDetailResult
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PlayDetailActivity.getVideoDetail(detailActivity).requestVideoDetailListAfterLogin(result.oneId)
            .catch {
                withContext(Dispatchers.Main) {
                    PlayDetailActivity.getPayViewModelFor(detailActivity).handleLoginSuccess()
                }
            }.collect {
                withContext(Dispatchers.Main) {
                    // Login-success handling runs here only when payStatus is 2, and it runs
                    // before the new status is stored.
                    if (it.payStatus == 2) {
                        PlayDetailActivity.getPayViewModelFor(detailActivity).handleLoginSuccess()
                    }
                    // 这里必须更新一次属性 payStatus
                    result.payStatus = it.payStatus
                    PlayDetailActivity.updateDetailResult(detailActivity, it)
                    detailActivity.playerController?.episodeSelectorManager?.resetEpisodeStates()
                }
            }
    }
}
