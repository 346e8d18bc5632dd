/*
 * Stores a user's collected shows and watch history in a local database, and sends the same change
 * to a remote API when a user is signed in. addHistory also saves the latest episode number and
 * playback position per show in an MMKV store, which getHistory reads back. Each write updates
 * local storage first, then posts an EventBus event so listeners can refresh, then calls the
 * server only if AccountManager supplies a user id. Signed-out users therefore get local changes
 * only.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.util.Log
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.db.AppDatabase
import com.torrerex.storyline.base_data.main.entity.CollectAddReqData
import com.torrerex.storyline.base_data.main.entity.CollectCancelReqData
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.base_data.main.entity.EventHistory
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.mine.api.PersonalDataApiService
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object CollectAndHistoryManager {
    const val TAG = "CollectAndHistoryManager"
    private val mVideoDao = AppDatabase.getInstance(Utils.getApp()).videoDao()
    private val mApi = RetrofitClient.retrofit.create(PersonalDataApiService::class.java)
    /**
     * Opened lazily on the first history read or write, in single-process mode. Keys are the show
     * id followed by "_number" or "_positionMs".
     */
    private val videoHistoryDB by lazy {
        MMKV.mmkvWithID("video_history_play_db", MMKV.SINGLE_PROCESS_MODE)
    }

    suspend fun addCollect(
        shortPlayId: String?,
        episodeId: String?,
        number: Int,
        detail: ShortVideoVO
    ) {
        Log.d(TAG, "addCollect: shortPlayId = $shortPlayId, episodeId = $episodeId, number = $number, detail = $detail")
        // The row is keyed by shortPlayId in the first field, with detail.oneId in the third, and
        // carries the episode number and id under the "FOLLOWING" tag. Fields not shown are left
        // null.
        val insertDetail = VideoItemEntity(
            shortPlayId,
            detail.id,
            detail.oneId,
            detail.title,
            null,
            detail.vertPoster,
            detail.horzPoster,
            null,
            null,
            null,
            null,
            null,
            detail.episodeCount,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            number,
            episodeId,
            null,
            "FOLLOWING",
        )
        mVideoDao.insertFollowingVideos(listOf(insertDetail))
        EventBus.getDefault().post(EventCollect())
        // The local row and the event are already in place before this request, so they remain
        // whatever the request's outcome.
        AccountManager.getUserInfo()?.userId?.let { userId ->
            mApi.addCollect(
                CollectAddReqData(
                    mediaId = shortPlayId,
                    episodeId = episodeId,
                    userId = userId,
                    episodeNo =number,
                    deviceId = IdUtils.getDeviceId()
                )
            )
        }

    }

    suspend fun deleteCollect(
        oneId: String?,
        episodeId: String?,
    ) {
        // The local row is removed by oneId alone, and episodeId goes only to the server request.
        mVideoDao.deleteFollowingVideo(oneId)
        EventBus.getDefault().post(EventCollect())
        AccountManager.getUserInfo()?.userId?.let { userId ->
            mApi.deleteCollect(
                CollectCancelReqData(
                    mediaId = oneId,
                    episodeId = episodeId,
                    userId = userId
                )
            )
        }
    }

    /**
     * The result depends only on whether a following row exists for oneId.
     */
    suspend fun isLocalCollected(oneId: String?, episodeId: String?): Boolean {
        return mVideoDao.getFollowingVideo(oneId) != null
    }

    suspend fun addHistory(
        oneId: String?,
        number: Int,
        positionMs:Int,
        detail: ShortVideoVO
    ) {
        Log.d(TAG, "addHistory, oneId = $oneId, number = $number, positionMs = $positionMs, detail = $detail")

        // oneId fills both the first and third fields, no episode id is kept, and positionMs is
        // stored under the "HISTORY" tag.
        val insertDetail = VideoItemEntity(
            oneId,
            detail.id,
            oneId,
            detail.title,
            null,
            detail.vertPoster,
            detail.horzPoster,
            null,
            null,
            null,
            null,
            null,
            detail.episodeCount,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            number,
            null,
            positionMs,
            "HISTORY",
        )
        mVideoDao.insertHistoryVideos(listOf(insertDetail))


        // Both keys are overwritten on each call for the same oneId, so only the latest episode
        // and position survive.
        videoHistoryDB.encode("${oneId}_number", number)
        videoHistoryDB.encode("${oneId}_positionMs", positionMs)
        EventBus.getDefault().post(EventHistory())
        // timeSpan is whole seconds by integer division, so 61500 ms becomes 61.
        AccountManager.getUserInfo()?.userId?.let { userId ->
            mApi.addHistory(
                HistoryReqData(
                    mediaId = oneId,
                    episodeNo = number,
                    userId = userId,
                    deviceId = IdUtils.getDeviceId(),
                    timeSpan = positionMs / 1000
                )
            )
        }
    }

    suspend fun getHistory(
        oneId: String?,
    ) : Pair<Int, Int> {
        // MMKV's decodeInt returns 0 for a missing key, so a show with no saved history yields (0,
        // 0).
        return withContext(Dispatchers.IO) {
            val number = videoHistoryDB.decodeInt("${oneId}_number")
            val positionMs = videoHistoryDB.decodeInt("${oneId}_positionMs")
            Pair(number, positionMs)
        }
    }
}
