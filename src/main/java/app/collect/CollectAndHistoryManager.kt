/*
 * Keeps each drama's collect and watch-history state in several stores: Room rows through
 * VideoDao, keyed by oneId plus a "-FOLLOWING" or "-HISTORY" suffix; an in-memory list of
 * collected ids; an MMKV store of PlayHistory records; and DataUtils entries. Most writes hand a
 * suspend object to withContext(Dispatchers.IO, ...), so the caller waits while that work runs on
 * the IO pool. Reads of the id list first restore it when it is empty. Resume playback prefers the
 * local history and falls back to the remote history list. count is Compose state that is bumped
 * on every real change to the id list.
 */
package app.collect

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import app.drama.api.DramaApi
import app.repository.StoryRepository
import app.repository.VideoDetailCacheManager
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.storyline.base_data.db.AppDatabase
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import com.torrerex.storyline.base_data.video.dao.VideoDao
import com.torrerex.storyline.base_data.video.entity.PlayHistory
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.VideoItemEntity
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import shortvideo.ShortVideoRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 收藏 & 历史 统一管理入口
 * 负责：
 * 1. 收藏状态管理
 * 2. 历史记录管理
 * 3. 续播逻辑处理
 * 4. Repository 统一访问
 */
object CollectAndHistoryManager {

    // ================= 基础对象 =================

    internal val videoDao: VideoDao = AppDatabase.getInstance(Utils.getApp()).videoDao()

    internal val api: DramaApi = RetrofitClient.retrofit.create(DramaApi::class.java)

    /**
     * Lazy, so it is built only when resolveActors misses the cache and has to use the detail
     * stream.
     */
    private val repository: StoryRepository by lazy {
        StoryRepository()
    }

    /**
     * Null until setParams runs, and after that it holds whatever map was passed last.
     */
    internal var params: Map<*, *>? = null

    /**
     * CopyOnWriteArrayList lets contains() run on one coroutine while another adds or removes ids.
     * The list itself allows duplicates, so only addCollect's check keeps each id unique.
     */
    internal val collectedIds = CopyOnWriteArrayList<String>()

    internal val historyList: MutableList<HistoryReqData> = ArrayList()

    /**
     * Backs count, so composables that read count recompose when it changes.
     */
    private val historyCount: MutableIntState = mutableIntStateOf(0)

    // ================= 历史缓存相关 =================

    internal val mmkv: MMKV by lazy {
        // A separate MMKV file in single-process mode. Its keys are raw oneIds and its values are
        // the PlayHistory parcelables written by savePlayHistory.
        MMKV.mmkvWithID("video_history_play_db", MMKV.SINGLE_PROCESS_MODE)
    }

    /**
     * 是否存在播放历史
     */
    fun hasPlayHistory(): Boolean {
        // Counts every key in that store, so this is true once any drama has saved progress.
        return mmkv.count() > 0
    }

    /**
     * 是否收藏
     */
    suspend fun isFollowing(id: String): Boolean {
        // Follow rows are stored under the id plus a suffix, so "abc" is looked up as
        // "abc-FOLLOWING". A null row means the drama is not followed.
        return videoDao.getFollowingVideo(id + "-FOLLOWING") != null
    }

    /**
     * 是否在历史中
     */
    suspend fun isInHistory(id: String): Boolean {
        return videoDao.getHistoryVideos(id + "-HISTORY") != null
    }

    /**
     * 是否在列表中（列表为空时先在IO线程恢复）
     */
    suspend fun isCollected(oneId: String): Boolean {
        // An empty list is treated as not yet loaded. If the user really has no collects, every
        // call runs the restorer again.
        if (collectedIds.isEmpty()) {
            // This suspends until the restorer returns on IO, so the contains check below sees
            // whatever it loaded.
            withContext(Dispatchers.IO, RemovedContentRestorer())
        }
        return collectedIds.contains(oneId)
    }

    // ================= 收藏相关 =================

    /**
     * 加入列表并在IO线程保存
     */
    suspend fun addCollect(oneId: String) {
        if (oneId.isEmpty()) return
        // Ids that are empty or already present return early, so the save and the count bump
        // happen only on a real change.
        if (oneId in collectedIds) return

        collectedIds.add(oneId)

        withContext(Dispatchers.IO, RemovedContentIdsSaver())

        // count is incremented, not set to the list size, so it counts changes. For example,
        // adding one id and then removing it moves count from 0 to 2.
        count++
    }

    /**
     * 从列表移除并在IO线程保存
     */
    suspend fun removeCollect(oneId: String) {
        if (oneId.isEmpty()) return
        // Removing an id that is not in the list does nothing: there is no save and no count bump.
        if (oneId !in collectedIds) return

        collectedIds.remove(oneId)

        withContext(Dispatchers.IO, RemovedVideoIdsSaver())

        count++
    }

    /**
     * 取消收藏
     */
    suspend fun cancelCollect(oneId: String, key: String) {
        // Passes both the id and the key to CancelCollect. This method does not touch collectedIds
        // or count.
        withContext(Dispatchers.IO, CancelCollect(oneId, key))
    }

    // ================= 列表操作 =================

    /**
     * 批量取消收藏
     */
    suspend fun replaceCollects(
        subCollectList: List<String>,
        callback: () -> Unit
    ) {
        // toMutableList hands a fresh copy to the IO work, so later edits to the caller's list
        // cannot reach it.
        withContext(Dispatchers.IO, CancelCollectList(subCollectList.toMutableList(), callback))
    }

    /**
     * 批量删除历史
     */
    suspend fun replaceHistory(
        mutableList: MutableList<String>,
        callback: () -> Unit
    ) {
        // Unlike replaceCollects, this passes the caller's own list, not a copy.
        withContext(Dispatchers.IO, CancelHistoryList(mutableList, callback))
    }

    /**
     * 获取历史记录（limit > 0 时只取最近 limit 条）
     */
    suspend fun getRecentHistory(limit: Int = 0): List<VideoItemEntity> {
        // Any limit of 0 or below returns the full history. orEmpty turns a null DAO result into
        // an empty list.
        return if (limit > 0) {
            videoDao.getRecentHistoryVideos(limit)
        } else {
            videoDao.getHistoryVideos()
        }.orEmpty()
    }

    /**
     * 本地历史中的该剧（含看到的集数）
     */
    suspend fun queryPlayHistory(oneId: String): VideoItemEntity? = videoDao.getHistoryVideos("$oneId-HISTORY")

    /**
     * 在IO线程读取播放记录
     */
    suspend fun loadPlayHistory(oneId: String) =
        withContext(Dispatchers.IO, PlayHistoryLoader(oneId))

    /**
     * The last played episode and its position in ms, as savePlayHistory keeps them; (0, 0) when
     * nothing was saved for [oneId].
     */
    suspend fun getHistory(oneId: String?): Pair<Int, Int> {
        // A null id becomes the key "". savePlayHistory never writes that key, so a null id
        // normally gives (0, 0).
        val history = loadPlayHistory(oneId ?: "") ?: return Pair(0, 0)
        // Looks up the position saved for the last episode and uses 0 if that entry is missing.
        // toInt keeps only the low 32 bits of the stored Long.
        return Pair(history.number, history.positionMap[history.number]?.toInt() ?: 0)
    }

    // ================= 续播逻辑 =================

    /**
     * 获取除当前剧外的下一个历史视频
     */
    suspend fun getNextHistoryVideo(oneId: String): VideoItemEntity? {
        // Skips the current drama's own history row so the caller gets a different drama to
        // resume.
        return videoDao.getNextHistoryVideoExclude("$oneId-HISTORY")
    }

    /**
     * 获取续播剧集（>=5集）
     */
    suspend fun getLatestOverFiveVideo(): ShortVideoVO? {

        // The local row is converted with toShortVideo so that both branches return the same type.
        val dbVideo = videoDao
            .getLatestHistoryOverFiveEpisodes()
            ?.let { toShortVideo(it) }

        if (dbVideo != null) return dbVideo

        // Checks the first remote page of 20 items. An item qualifies when its recommended episode
        // is at least 5 and below the total: 5 of 30 passes, while 4 of 30 and 30 of 30 fail. A
        // missing number counts as 0, and any thrown error gives null.
        return try {
            ShortVideoRepository()
                .loadHistory(1, 20)
                .firstOrNull {
                    val current = it.recommendEpisodeNumber ?: 0
                    val total = it.episodeCount ?: 0
                    current >= 5 && current < total
                }
        } catch (e: Throwable) {
            null
        }
    }

    // ================= 数据工具方法 =================

    /**
     * 设置参数
     */
    fun setParams(params: Map<*, *>) {
        this.params = params
    }

    /**
     * 在IO线程上传历史记录
     */
    suspend fun syncData() {
        withContext(Dispatchers.IO, HistoryUploadLambda())
    }

    // ================= 演员信息 =================

    /**
     * 先查缓存，没有时再从详情流获取演员信息
     */
    internal suspend fun resolveActors(oneId: String): Pair<List<String>?, List<ActorInfo>?>? {
        // The cache key uses the same arguments as the stream call below, so a cached detail and a
        // fetched detail refer to the same request.
        val cacheKey = VideoDetailCacheManager.buildCacheKey(oneId, 1, 3, false)

        val cached = runCatching {
            VideoDetailCacheManager.getCachedData(cacheKey)?.let { Pair(it.actors, it.actorItems) }
        }.onFailure {
            Log.w("CollectAndHistoryManager", "resolveActors: failed to get cached actors for oneId=$oneId", it)
        }.getOrNull()

        // A cache hit returns even when both actor lists inside it are null, because the Pair
        // itself is non-null.
        if (cached != null) return cached

        // Only the first emission is used. An empty flow or a failure is logged and gives null.
        return runCatching {
            repository.streamShortVideoFlow(oneId, 1, 3, false)
                .firstOrNull()
                ?.let { Pair(it.actors, it.actorItems) }
        }.onFailure {
            Log.w("CollectAndHistoryManager", "resolveActors: failed to fetch actors from detail for oneId=$oneId", it)
        }.getOrNull()
    }

    // ================= 收藏与历史写入 =================

    /**
     * 在IO线程中添加收藏
     */
    suspend fun fetchVideoPage(
        tag: String,
        oneId: String,
        page: Int,
        size: Int,
        isLoadMore: Boolean = false
    ) {
        // Note the argument order: size goes after isLoadMore here, unlike the parameter order of
        // this method.
        withContext(Dispatchers.IO, AddCollectSuspendLambda(tag, oneId, page, isLoadMore, size))
    }

    /**
     * 在IO线程中添加历史记录
     */
    suspend fun fetchShortVideoEpisodes(
        key: String,
        page: Int,
        size: Int,
        isLoadMore: Boolean = false,
        videoShort: ShortVideoVO? = null,
        detail: ShortVideoEpisodeVOEntity? = null
    ) {
        // videoShort and detail are optional and default to null when the caller has no model
        // ready.
        withContext(
            Dispatchers.IO,
            AddHistoryCoroutine(key, page, size, isLoadMore, videoShort, detail)
        )
    }

    // ================= 播放记录相关 =================

    /**
     * 保存播放进度
     */
    fun savePlayHistory(
        oneId: String,
        isCollect: Int,
        number: Int
    ) {
        // Returns early on an empty id, so the MMKV store never gets an empty key.
        if (oneId.isEmpty()) return

        // Reads the previous record so that positions saved for other episodes are kept.
        val old = mmkv.decodeParcelable(oneId, PlayHistory::class.java)

        val target = if (old != null) {
            // Only the entry for isCollect is added or overwritten. For example, {3=1200} becomes
            // {3=1200, 4=500} after savePlayHistory(id, 4, 500).
            old.copy(isCollect).also {
                it.positionMap[isCollect] = number.toLong()
            }
        } else {
            val playHistory = PlayHistory(
                isCollect,
                hashMapOf(isCollect to number.toLong())
            )
            playHistory
        }

        // Written back under the raw oneId, which is the same key that hasPlayHistory counts.
        mmkv.encode(oneId, target)

        // Also mirrored into DataUtils under a prefixed key, so code reading from DataUtils sees
        // the same record.
        DataUtils.getInstance()
            .addData("play_history_params_" + oneId, target)
    }

    /**
     * 获取收藏状态与收藏数
     */
    fun getCollectInfo(oneId: String): Pair<Boolean?, Int?> {

        // A missing value, or a value of the wrong type, becomes null through the safe cast.
        val first = DataUtils.getInstance()
            .getData("play_is_collect" + oneId) as? Boolean

        val count = DataUtils.getInstance()
            .getData("play_collect_count" + oneId) as? Int

        return Pair(first, count)
    }

    // ================= 工具方法 =================

    var count: Int
        get() = historyCount.intValue
        set(value) {
            // Every change goes through the state object, so observers of count are notified.
            historyCount.intValue = value
        }

    /**
     * VideoItemEntity -> ShortVideoVO
     */
    fun toShortVideo(entity: VideoItemEntity): ShortVideoVO {
        // Fields the entity lacks become null or 0. createTime comes from dramaCreateTime, while
        // latestUpdateTime comes from the entity's createTime, and the watched episode becomes
        // recommendEpisodeNumber.
        return ShortVideoVO(
            id = 0,
            title = entity.title,
            aliases = null,
            oneId = entity.oneId,
            shortPlayTag = entity.shortPlayTag,
            actors = entity.actors,
            viewCount = null,
            description = entity.description,
            horzPoster = null,
            vertPoster = entity.poster,
            firstFrame = null,
            category = null,
            shortPlayRankInfo = null,
            episodeCount = entity.episodeCount,
            upperLeftCornerLabel = null,
            cornerBadgeUrl = null,
            playLength = entity.playLength,
            isExcl = null,
            collect = null,
            channelName = null,
            manualRating = entity.manualRating,
            cpName = entity.cpName,
            publishDate = entity.publishDate,
            playText = null,
            collectionCount = 0,
            shareCount = 0,
            commentCount = null,
            supportCount = 0,
            width = null,
            height = null,
            recommendEpisodeTitle = null,
            videoClarityList = null,
            video264ClarityList = null,
            recommendEpisodeNumber = entity.number,
            recommendEpisodeId = null,
            recommendEpisodePlayLength = null,
            recommendEpisodeShareH5Url = null,
            recommendEpisodeShareText = null,
            licenseRecord = null,
            createTime = entity.dramaCreateTime,
            latestUpdateTime = entity.createTime,
            source = null,
            actorItems = entity.actorItems,
            bulletComments = null,
        )
    }

}
