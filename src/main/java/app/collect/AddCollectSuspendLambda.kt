package app.collect

import android.util.Log

import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.CollectAddReqData
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity
import com.torrerex.storyline.biz_account.util.AccountManager

import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda that records a collect locally and, unless onlyInsertLocal is set, also reports
 * it to the server.
 */
class AddCollectSuspendLambda(
    val shortPlayId: String,
    val episodeId: String,
    val number: Int,
    val onlyInsertLocal: Boolean,
    val collectCount: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
            Log.d("CollectAndHistoryManager", "addCollect: shortPlayId = $shortPlayId, episodeId = $episodeId, number = $number, onlyInsertLocal = $onlyInsertLocal")
            // These flags are written before any check or network call, so they remain even when a
            // later step returns early.
            DataUtils.getInstance().addData("play_is_collect" + shortPlayId, true)
            DataUtils.getInstance().addData("play_collect_count" + shortPlayId, collectCount)

            // When only inserting locally, stop here if the item is already stored locally
            if (onlyInsertLocal && CollectAndHistoryManager.isFollowing(shortPlayId)) {
                // Already exists locally, skip call server
                return
            }

            // Must fetch video information from server first before inserting to local database
            val data = try {
                val response = CollectAndHistoryManager.api.getDetail(
                    "",
                    IdUtils.getDeviceId(),
                    shortPlayId,
                    1
                )
                // A null body ends the call before anything is inserted, but the collect flag and
                // count written above stay set.
                response.data ?: return // If data not found, don't insert local
            } catch (e: Exception) {
                Log.e("CollectAndHistoryManager", "addCollect: Failed to get video detail for oneId=$shortPlayId, episodeId=$episodeId", e)
                // If server fetch fails, don't insert local database data
                return
            }

            // Resolve actors
            val actorPair = CollectAndHistoryManager.resolveActors(shortPlayId)
            // Actor fields stay null when resolveActorsBridge returns null.
            val actorList = actorPair?.first
            val actorLatin = actorPair?.second

            // Get note ID
            val noteId = shortPlayId + "-FOLLOWING"

            // Generate VideoItemEntity
            val params = CollectAndHistoryManager.params

            // The fixed "-FOLLOWING" suffix gives each play one following note ID, so a repeat
            // collect reuses the same ID.
            val videoEntity = VideoItemEntity(
                dbId = noteId,
                oneId = data.oneId ?: shortPlayId,
                title = data.title,
                description = data.description,
                poster = data.vertPoster,
                shortPlayTag = data.subjectTags,
                actors = actorList,
                actorItems = actorLatin,
                number = number,
                episodeCount = data.episodeCount,
                playLength = 0,
                createTime = System.currentTimeMillis(),
                cpName = params?.get("item_cpname") as? String,
                publishDate = params?.get("item_published_year") as? Int,
                dramaCreateTime = params?.get("item_create_date") as? Long,
                manualRating = params?.get("item_rate") as? String,
                shortPlayType = data.shortPlayType,
                dataType = "FOLLOWING"
            )

            // Insert local database
            CollectAndHistoryManager.videoDao.insertFollowingVideos(videoEntity)

            // After successful server fetch and local insertion, call addCollect API
            if (onlyInsertLocal) {
                // If only insert local, do not call server API
                return
            }

            // Errors from the user lookup or addCollect are swallowed, so the local row stays and
            // the EventCollect post below still runs.
            try {
                // If not local only, call server API
                val userInfo = AccountManager.getUserInfo()
                val userId = userInfo?.userId
                // With no signed-in user the server call is skipped silently; the item is still
                // collected locally.
                if (userId != null) {
                    val req = CollectAddReqData(
                        oneId = shortPlayId,
                        episodeId = episodeId,
                        userId = userId,
                        episodeNumber = number,
                        deviceId = IdUtils.getDeviceId()
                    )
                    CollectAndHistoryManager.api.addCollect(req)
                }
            } catch (e: Throwable) {
                // Ignore network error, local operation already completed
            }

            // Posted only when the local insert happened and onlyInsertLocal is false; every early
            // return skips it.
            EventBus.getDefault().post(
                EventCollect(emptyList())
            )
        }
}
