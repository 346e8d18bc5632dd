/*
 * Keeps cold-start short-video state in its own MMKV store: a "latest unwatched" entity that is
 * handed out once, a single next-episode insert candidate, and a set of drama:episode keys already
 * inserted. The latest entity is read once on the IO scope into a shared Deferred, which preload
 * and consumeLatest both reuse under lock. Only the first consumeLatest call receives it. An
 * episode window parsed from the trending_insert_x_y setting gates which candidates are recorded.
 */
package coldstart

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object ShortVideoSync {

    /**
     * SupervisorJob stops one failed write or load from cancelling the scope's other coroutines.
     */
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val mmkvLazy: Lazy<MMKV> = lazy {
        MMKV.mmkvWithID("cold_start_history_insert", MMKV.SINGLE_PROCESS_MODE)
    }


    /**
     * Takes the first "_"-separated segment, so "3_10" gives 3. An empty or non-numeric value
     * gives Int.MAX_VALUE, which no episode number reaches, so recordCandidate then records
     * nothing.
     */
    private val startNumberLazy: Lazy<Int> = lazy {
        val startIdStr = SettingUtils.getString("trending_insert_x_y", "").split("_").firstOrNull()
            ?: ""
        startIdStr.toIntOrNull() ?: Int.MAX_VALUE
    }
    private val startNumber: Int by startNumberLazy


    val mmkv: MMKV by mmkvLazy

    /**
     * sourceJson is the raw stored string the entity came from. consumeLatest compares it with the
     * current store before deleting.
     */
    data class PreloadedLatestEntity(
        val sourceJson: String?,
        val entity: ShortVideoVO?
    )

    /**
     * Cached load created by startLatestLoad and only set while lock is held, so at most one load
     * exists and it is never reset.
     */
    @Volatile
    private var loadJob: Deferred<PreloadedLatestEntity>? = null
    private val lock = Any()

    // 标记 latest 是否已被消费过，保证只消费一次
    private var preloadStarted: Boolean = false

    // 手动停止续集插入标志
    @Volatile
    private var insertStopped: Boolean = false

    /**
     * Takes the last segment minus one, floored at 0: "3_10" gives 9 and "3_0" gives 0. With no
     * "_", the single value serves as both ends, so "5" gives start 5 and end 4.
     */
    private val endNumberLazy: Lazy<Int> = lazy {
        val endIdStr = SettingUtils.getString("trending_insert_x_y", "").split("_").lastOrNull()
            ?: ""
        endIdStr.toIntOrNull()?.let {
            kotlin.math.max(it-1, 0)
        } ?: Int.MAX_VALUE
    }
    val endNumber: Int by endNumberLazy
    fun ensureLatestLoad(): Deferred<PreloadedLatestEntity> = synchronized(lock) {
        startLatestLoad()
    }

    /**
     * Callers must hold lock, or two threads could both see a null loadJob and start separate
     * reads. A malformed stored string is caught by runCatching and yields a null entity, while
     * the raw string is still kept.
     */
    private fun startLatestLoad(): Deferred<PreloadedLatestEntity> {
        return loadJob ?: ioScope.async {
            val raw = mmkv.decodeString("latest_unwatched_entity")
            val parsed = runCatching {
                GsonUtils.fromJson(raw, ShortVideoVO::class.java)
            }
            if (parsed.isSuccess) {
                val entity = parsed.getOrNull()
                LogUtils.d("LatestEntity get ${entity?.title}")
            }
            PreloadedLatestEntity(raw, parsed.getOrNull())
        }.also { loadJob = it }
    }


    /**
     * 检查某剧某集是否已经插入过（参数无效时视为已插入）
     */
    fun isInserted(oneId: String, currentNumber: Int): Boolean {
        // Invalid input reports true, so callers treat it as not insertable. Keys look like
        // "abc:3" for drama abc, episode 3.
        if (oneId.isEmpty() || currentNumber <= 0) return true

        val insertedSet = mmkv.decodeStringSet("inserted_drama_episode_set", emptySet()) ?: emptySet()
        val key = buildKey(oneId, currentNumber)
        return insertedSet.contains(key)
    }

    private fun buildKey(dramaId: String, currentNumber: Int): String = "$dramaId:$currentNumber"

    /**
     * 标记某剧某集已经插入过，避免重复插入
     */
    fun markInserted(oneId: String, currentNumber: Int) {
        if (oneId.isEmpty()) return
        if (currentNumber <= 0) return
        // The stored set is copied, extended and written back whole. Adding a key that already
        // exists leaves the set unchanged.
        val insertedSet = mmkv.decodeStringSet("inserted_drama_episode_set", emptySet()) ?: emptySet()
        val newSet = insertedSet.toMutableSet()
        newSet.add(buildKey(oneId, currentNumber))
        mmkv.encode("inserted_drama_episode_set", newSet)
        LogUtils.dTag("ColdStartInsert", "markInserted: ${buildKey(oneId, currentNumber)}")
    }

    /**
     * 记录插入候选：满足条件时写入 MMKV
     */
    fun recordCandidate(
        oneId: String,
        currentNumber: Int,
        snapshot: ShortVideoVO?,
        imported: ShortVideoEpisodeVOEntity?
    ) {
        if (oneId.isEmpty()) return
        if (currentNumber <= 0) return

        // 统一为完整的 ShortVideoVO，如无完整数据则取消
        val resolved: ShortVideoVO? = resolveVideo(oneId, currentNumber, snapshot, imported)

        if (resolved == null) {
            LogUtils.dTag("ColdStartInsert", "recordCandidate: 无可用完整数据，跳过 oneId=$oneId number=$currentNumber")
            return
        }

        // Example: with startNumber 3 and episodeCount 10, episodes 3 to 9 qualify, while 10 is
        // the last episode and is skipped. A null episodeCount counts as 0 and always fails. An
        // accepted candidate overwrites the previous one, since a single key holds it.
        val episodeCount = resolved.episodeCount ?: 0
        if (currentNumber >= startNumber && episodeCount > 0 && currentNumber < episodeCount&&!resolved.videoClarityList.isNullOrEmpty()) {
            mmkv.encode("candidate_short_video_vo", GsonUtils.toJson(resolved))
            LogUtils.dTag(
                "ColdStartInsert",
                "recordCandidate: 已写入候选 oneId=$oneId number=$currentNumber episodeCount=$episodeCount title=${resolved.title}"
            )
        } else {
            LogUtils.dTag(
                "ColdStartInsert",
                "recordCandidate: 不符合条件，跳过 oneId=$oneId number=$currentNumber episodeCount=$episodeCount hasPlayUrl=${!resolved.videoClarityList.isNullOrEmpty()}"
            )
        }
    }

    private fun resolveVideo(
        oneId: String,
        currentNumber: Int,
        snapshot: ShortVideoVO?,
        imported: ShortVideoEpisodeVOEntity?
    ): ShortVideoVO? {
        // A snapshot takes priority over imported data. Either way, the episode number is forced
        // to currentNumber.
        if (snapshot != null) {
            // copy keeps every other snapshot field; an empty oneId is filled from the argument.
            return snapshot.copy(
                oneId = snapshot.oneId.ifEmpty { oneId },
                recommendEpisodeNumber = currentNumber
            )
        }
        if (imported != null) {
            return toShortVideoVO(imported, oneId, currentNumber)
        }
        return null
    }

    /**
     * Fields with no source are left null, and null actor names become empty strings. Both title
     * and recommendEpisodeTitle take imported.title.
     */
    private fun toShortVideoVO(
        imported: ShortVideoEpisodeVOEntity,
        oneId: String,
        currentNumber: Int
    ): ShortVideoVO {
        return ShortVideoVO(
            id = null,
            title = imported.title,
            aliases = null,
            oneId = imported.oneId?.takeIf { it.isNotEmpty() } ?: oneId,
            shortPlayTag = imported.shortPlayTag,
            actors = imported.actorItems?.map { it.name ?: "" },
            viewCount = null,
            description = imported.description,
            horzPoster = null,
            vertPoster = imported.vertPoster,
            firstFrame = null,
            category = null,
            shortPlayRankInfo = null,
            episodeCount = imported.totalEpisodeCount,
            upperLeftCornerLabel = null,
            cornerBadgeUrl = null,
            playLength = imported.playLength,
            isExcl = null,
            collect = imported.collect,
            channelName = null,
            manualRating = imported.manualRating,
            cpName = imported.cpName,
            publishDate = imported.publishDate,
            playText = imported.playText,
            collectionCount = imported.collectionCount,
            shareCount = imported.shareCount,
            commentCount = imported.commentCount,
            supportCount = imported.supportCount,
            width = imported.width,
            height = imported.height,
            recommendEpisodeTitle = imported.title,
            videoClarityList = imported.videoClarityList,
            video264ClarityList = imported.video264ClarityList,
            recommendEpisodeNumber = currentNumber,
            recommendEpisodeId = imported.episodeOneId,
            recommendEpisodePlayLength = imported.playLength,
            recommendEpisodeShareH5Url = imported.h5ShareUrl,
            recommendEpisodeShareText = imported.h5ShareText,
            licenseRecord = imported.licenseRecord,
            createTime = imported.createTime,
            latestUpdateTime = null,
            source = null,
            actorItems = imported.actorItems,
            payStatus = imported.payStatus,
            shortPlayType = imported.shortPlayType,
            hotComment = imported.hotComment,
            bulletComments = null,
            aigc = imported.aigc,
            cpId = imported.cpId,
            cpLogo = imported.cpLogo,
            followed = imported.followed,
            seriesDramaId = imported.seriesDramaId,
        ).apply {
            // showPayTips is set after construction instead of being passed to the constructor.
            showPayTips = imported.showPayTip
        }
    }

    /**
     * 保存最新进度到 MMKV
     */
    fun saveLatestEntity(shortVideoVO: ShortVideoVO) {
        // The write runs asynchronously, so the value may not be stored yet when this returns.
        ioScope.launch {
            mmkv.encode("latest_unwatched_entity", GsonUtils.toJson(shortVideoVO))
            LogUtils.d("LatestEntity save ${shortVideoVO.title}")
        }
    }

    /**
     * 获取并反序列化当前候选的 ShortVideoVO
     */
    fun takeInsertCandidate(): ShortVideoVO? {
        // The candidate is read but not removed, so repeated calls return the same value until
        // recordCandidate replaces it.
        val raw = mmkv.decodeString("candidate_short_video_vo", "") ?: ""
        if (raw.isEmpty()) return null
        return try {
            GsonUtils.fromJson(raw, ShortVideoVO::class.java)
        } catch (e: Exception) {
            LogUtils.dTag("ColdStartInsert", "takeInsertCandidate: 反序列化失败", e)
            null
        }
    }

    /**
     * 续集插入是否仍启用（未被手动停止）
     */
    fun isEnabled(): Boolean {
        // The stop flag lives only in memory, so it resets when the process restarts.
        return !insertStopped
    }

    /**
     * 手动停止续集插入
     */
    fun stopInsert() {
        insertStopped = true
    }

    /**
     * 消费一次 latest
     * 仅首次调用有效；若后续再次被调用返回 null
     */
    suspend fun consumeLatest(): ShortVideoVO? {
        // Only the first caller gets the loader; later calls return null at once. It reuses the
        // Deferred started by preload, so the store is read at most once.
        val loader = synchronized(lock) {
            if (preloadStarted) return@synchronized null
            preloadStarted = true
            startLatestLoad()
        } ?: return null

        // Awaited outside the lock, so other code waiting on lock is not blocked while the read
        // finishes.
        val preloaded = loader.await()

        ioScope.launch {
            val current = mmkv.decodeString("latest_unwatched_entity")
            // Deletes only if the stored JSON still matches what was loaded, so an entity saved by
            // saveLatestEntity in the meantime survives.
            if (current == preloaded.sourceJson) {
                mmkv.remove("latest_unwatched_entity")
            }
        }
        return preloaded.entity
    }

    /**
     * 预加载入口：提前启动读取
     */
    fun preload() {
        // Starts the read early without marking it consumed; consumeLatest later awaits the same
        // result.
        ensureLatestLoad()
    }

}
