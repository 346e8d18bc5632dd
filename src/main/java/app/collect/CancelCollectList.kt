/*
 * Cancels collection for every id in savedList: each one's flag, cached count and following record
 * are cleared locally, then one batch request sends all ids with the user id and device id.
 * Request failures are swallowed, so the EventCollect carrying the same list and then the
 * requireActivity callback still run after a failed request.
 */
package app.collect

import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.CollectCancelListReqData
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope

/**
 * 批量取消收藏（同时更新本地数据和服务器）
 */
class CancelCollectList(
    private val savedList: MutableList<String>,
    private val requireActivity: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        savedList.forEach {
            DataUtils.getInstance().addData("play_is_collect"+it,false)
            val cn = DataUtils.getInstance().getData("play_collect_count"+it)
            var collectCount=0
            // As with a single cancel, a stored positive Int drops by one and anything else is
            // left alone.
            if(cn is Int && cn>0){
                collectCount=cn
                collectCount-=1
                DataUtils.getInstance().addData("play_collect_count"+it,collectCount)
            }
            CollectAndHistoryManager.videoDao.deleteFollowingVideo(it+"-FOLLOWING")
        }
        try {
            val userInfo = AccountManager.getUserInfo()
            // Falls back to user id 0 without user info.
            val userId = userInfo?.userId ?: 0L
            CollectAndHistoryManager.api.deleteCollectList(
                CollectCancelListReqData(
                    userId,
                    IdUtils.getDeviceId(),
                    savedList
                )
            )
        } catch (_: Throwable) {
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(EventCollect(savedList))
        requireActivity()
    }
}
