/*
 * Cancels one collected item: clears its local following record and collected flag and lowers its
 * cached count, then asks the server to delete it and posts an EventCollect. The local changes are
 * kept whatever the request does.
 */
package app.collect

import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.storyline.base_data.main.entity.CollectCancelReqData
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlin.collections.emptyList
import kotlinx.coroutines.CoroutineScope

/**
 * 取消单个收藏（同时更新本地数据和服务器）
 */
class CancelCollect(
    private val id: String,
    private val savedResepassId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        CollectAndHistoryManager.videoDao.deleteFollowingVideo(id+"-FOLLOWING")
        DataUtils.getInstance().addData("play_is_collect"+id,false)
        val cn = DataUtils.getInstance().getData("play_collect_count"+id)
        var collectCount=0
        // Only a positive Int count changes: 3 becomes 2, while a missing or zero count writes
        // nothing.
        if(cn is Int &&cn>0 ){
            collectCount=cn
            collectCount-=1
            DataUtils.getInstance().addData("play_collect_count"+id,collectCount)
        }
        try {
            val userInfo = AccountManager.getUserInfo()
            // Without user info the request carries user id 0.
            val userId = userInfo?.userId ?: 0L
            CollectAndHistoryManager.api.deleteCollect(
                CollectCancelReqData(
                    id,
                    savedResepassId,
                    userId
                )
            )
        } catch (_: Throwable) {
            // 请求失败时忽略
        }
        // Posted with an empty list, unlike the batch cancel, which passes its ids.
        org.greenrobot.eventbus.EventBus.getDefault().post(EventCollect(emptyList()))
    }
}
