/*
 * Deletes each id's local history record, then sends one batch delete with the user id, device id
 * and all ids, posts an EventHistory and calls requireActivity. A failed request is ignored, so
 * the local deletions stand and the event and callback still follow.
 */
package app.collect

import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.EventHistory
import com.torrerex.storyline.base_data.main.entity.HistoryCancelListReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

/**
 * 批量删除历史记录（同时更新本地数据和服务器）
 */
class CancelHistoryList(
    private val savedList: MutableList<String>,
    private val requireActivity: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        savedList.forEach {
            // Local history records are keyed by the id plus the -HISTORY suffix.
            CollectAndHistoryManager.videoDao.deleteHistoryVideo(it+"-HISTORY")
        }
        try {
            val userInfo = AccountManager.getUserInfo()
            val userId = userInfo?.userId ?: 0L
            CollectAndHistoryManager.api.deleteHistoryList(
                HistoryCancelListReqData(
                    userId,
                    IdUtils.getDeviceId(),
                    savedList
                )
            )
        } catch (_: Throwable) {
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(EventHistory())
        requireActivity()
    }
}
