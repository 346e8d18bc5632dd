/*
 * Records a play position for one drama episode by updating the per-drama position map in MMKV and
 * a shared data cache. It then builds a history row from the list item, the episode detail or a
 * fetched detail, and stores it in the local database. Unless only a local insert is requested, it
 * also queues one report entry per drama, persists that queue, syncs once ten entries are pending,
 * posts events, updates the following row and refreshes widgets. Failures of the candidate sync
 * and of the detail fetch are swallowed.
 */
package app.collect

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.base_data.main.entity.EventHistory
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import com.torrerex.storyline.base_data.video.entity.PlayHistory
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.widget.HomeWidgetProvider
import com.torrerex.storyline.widget.MyWidgetProvider
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import coldstart.ShortVideoSync

/**
 * Implemented as a suspend function value; invoke never uses its scope argument, so every input is
 * fixed at construction.
 */
class AddHistoryCoroutine(
    private val oneId: String,
    private val number: Int,
    private val positionMs: Int,
    private val onlyInsertLocal: Boolean,
    private val shortVideoVO: ShortVideoVO?,
    private val detailEntity: ShortVideoEpisodeVOEntity?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Log.d("CollectAndHistoryManager", "addHistory, oneId = $oneId, number = $number, positionMs = $positionMs, onlyInsertLocal = $onlyInsertLocal")
        val kv = CollectAndHistoryManager.mmkv
        var playHistory = kv.decodeParcelable(oneId, PlayHistory::class.java)
        val copyHistory = if (null != playHistory) playHistory.copy(number = number) else null
        // An existing entry keeps the positions of other episodes and only moves the current
        // episode. For example, stored number 3 with {3=1000}, called with number 5 and 2000,
        // gives number 5 with {3=1000, 5=2000}. A missing entry starts a one-episode map.
        playHistory = if (null != playHistory && null != copyHistory) {
            copyHistory.positionMap[number] = positionMs.toLong()
            copyHistory
        } else {
            PlayHistory(number, hashMapOf(number to positionMs.toLong()))
        }
        kv.encode(oneId, playHistory)
        // Mirrors the updated entry into the DataUtils cache under a per-drama key.
        DataUtils.getInstance().addData("play_history_params_$oneId", playHistory)
        CollectAndHistoryManager.savePlayHistory(oneId, number, positionMs)
        // 同步播放记录，失败时忽略
        runCatching {
            // runCatching catches and discards any exception thrown here, so the history steps
            // below still run.
            ShortVideoSync.recordCandidate(oneId, number, shortVideoVO, detailEntity)
        }
        // 仅本地插入时，若历史记录中已存在此记录则不再插入
        if (onlyInsertLocal && CollectAndHistoryManager.isInHistory(oneId)) return

        // Sources are tried in order: the list item, then the episode detail, then a network
        // fetch. All three branches share the dbId oneId-HISTORY.
        val item =
            shortVideoVO?.let { vo ->
                VideoItemEntity(
                    dbId = "$oneId-HISTORY",
                    oneId = vo.oneId,
                    title = vo.title,
                    description = vo.description,
                    poster = vo.vertPoster,
                    shortPlayTag = vo.shortPlayTag,
                    actors = vo.actors,
                    actorItems = vo.actorItems,
                    number = number,
                    episodeCount = vo.episodeCount,
                    playLength = vo.playLength,
                    createTime = System.currentTimeMillis(),
                    cpName = vo.cpName,
                    publishDate = vo.publishDate,
                    dramaCreateTime = vo.createTime,
                    manualRating = vo.manualRating,
                    shortPlayType = vo.shortPlayType,
                    dataType = "HISTORY",
                )
            }
                ?: detailEntity?.let { entity ->
                    VideoItemEntity(
                        dbId = "$oneId-HISTORY",
                        oneId = entity.oneId ?: "",
                        title = entity.title,
                        description = entity.description,
                        poster = entity.vertPoster,
                        shortPlayTag = entity.shortPlayTag,
                        actors = entity.actorItems?.map { it.name ?: "" },
                        actorItems = entity.actorItems,
                        number = number,
                        episodeCount = entity.totalEpisodeCount,
                        playLength = entity.playLength,
                        createTime = System.currentTimeMillis(),
                        cpName = entity.cpName,
                        publishDate = entity.publishDate,
                        dramaCreateTime = entity.createTime,
                        manualRating = entity.manualRating,
                        shortPlayType = entity.shortPlayType,
                        dataType = "HISTORY",
                    )
                }
                ?: run {
                    // 当shortVideoVO和detailEntity都为null时，根据oneId请求视频详情数据
                    val detail = try {
                        val response = CollectAndHistoryManager.api.getDetail("", IdUtils.getDeviceId(), oneId, 1)
                        // A null data field or any exception ends invoke here, after the MMKV
                        // update but before the database insert.
                        response.data ?: return
                    } catch (e: Exception) {
                        Log.e("CollectAndHistoryManager", "addHistory: Failed to get video detail for oneId=$oneId, number=$number, positionMs=$positionMs", e)
                        return
                    }
                    // A null pair leaves both actor fields null. The params-map fields below
                    // become null when a key is missing or holds another type.
                    val actors = CollectAndHistoryManager.resolveActors(oneId)
                    VideoItemEntity(
                        dbId = "$oneId-HISTORY",
                        oneId = detail.oneId ?: oneId,
                        title = detail.title,
                        description = detail.description,
                        poster = detail.vertPoster,
                        shortPlayTag = detail.subjectTags,
                        actors = actors?.first,
                        actorItems = actors?.second,
                        number = number,
                        episodeCount = detail.episodeCount,
                        playLength = detail.playLength,
                        createTime = System.currentTimeMillis(),
                        cpName = CollectAndHistoryManager.params?.get("item_cpname") as? String,
                        publishDate = CollectAndHistoryManager.params?.get("item_published_year") as? Int,
                        dramaCreateTime = CollectAndHistoryManager.params?.get("item_create_date") as? Long,
                        manualRating = CollectAndHistoryManager.params?.get("item_rate") as? String,
                        shortPlayType = detail.shortPlayType,
                        dataType = "HISTORY",
                    )
                }
        CollectAndHistoryManager.videoDao.insertHistoryVideos(item)
        // Only-local calls stop after the insert, with no report queue, sync, events or widget
        // updates.
        if (onlyInsertLocal) return
        // A signed-out user is reported with userId 0.
        val uid = AccountManager.getUserInfo()?.userId ?: 0L
        synchronized(CollectAndHistoryManager.historyList) {
            // Dropping earlier entries for this drama keeps at most one pending report per drama,
            // holding the latest episode and progress.
            CollectAndHistoryManager.historyList.removeAll { it.oneId == oneId }
            // Progress is sent in whole seconds by integer division, e.g. 95500 ms becomes 95.
            CollectAndHistoryManager.historyList.add(HistoryReqData(oneId = oneId, playOrder = number, userId = uid, deviceId = IdUtils.getDeviceId(), progress = positionMs / 1000))
            // The whole pending list is rewritten as JSON inside the lock, so the stored copy
            // matches the list after this change.
            CollectAndHistoryManager.mmkv.encode("history_reqData_list", GsonUtils.toJson(CollectAndHistoryManager.historyList))
        }
        // 待上报的历史记录达到10条时同步
        if (CollectAndHistoryManager.historyList.size >= 10) CollectAndHistoryManager.syncData()
        // 通知历史记录已更新
        EventBus.getDefault().post(EventHistory())
        // 更新追剧页面集数
        CollectAndHistoryManager.videoDao.getFollowingVideo("$oneId-FOLLOWING")?.let { followingVideo ->
            CollectAndHistoryManager.videoDao.insertFollowingVideos(followingVideo.copy(number = number))
            // Posted only when a following row exists for this drama, and carries an empty list.
            EventBus.getDefault().post(EventCollect(emptyList()))
        }
        // 更新小组件海报
        item.poster?.let { poster ->
            MyWidgetProvider.storeValueInBackground(oneId, poster)
        }
        // Runs whether or not a poster was stored for the other widget.
        HomeWidgetProvider.launchRefresh(Utils.getApp())
    }
}
