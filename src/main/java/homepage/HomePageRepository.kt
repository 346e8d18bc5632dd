/*
 * Builds the home feed and the tab feeds from the main API, and picks a "continue watching" drama
 * from the user's history to put into the first page. homeFlow and tabFlow each run on the IO
 * dispatcher and make one network call. They turn the response into list items, drop dramas
 * already shown, place the history entry, record the experiment id, and emit a single value. On
 * any code other than 200 they throw. The continue-watch pick goes through selectContinueWatch,
 * which counts repeated exposures of the same drama in MMKV. After five in a row it blocks that
 * drama from being picked again until another one is blocked.
 */
package homepage

import android.graphics.Bitmap
import coil.request.ImageRequest
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.NewUserUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.base_data.main.entity.HomePageV2VO
import com.torrerex.storyline.base_data.main.entity.HomeV2ReqData
import com.torrerex.storyline.base_data.main.entity.TabReqData
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toCommentEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.widget.MyWidgetProvider
import com.tencent.mmkv.MMKV
import app.config.EventTracker
import app.config.RemoteConfigManager
import app.series.ClarityHelper
import app.drama.api.DramaApi
import config.RemoteConfig
import app.collect.CollectAndHistoryManager
import drama.main.api.MainApi
import app.home.item.HomeItem
import image.ImageLoaderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds per-tab shown ids in memory per instance, while the home feed's shown ids live in the
 * companion and are shared by all instances.
 */
class HomePageRepository {
    /**
     * The MMKV store is opened on first use of prefs, in single-process mode. It holds the
     * exposure counter, the temporarily blocked id and the disliked id set.
     */
    private val mmkvLazy = lazy { MMKV.mmkvWithID("homepage_prefs", MMKV.SINGLE_PROCESS_MODE) }
    private val prefs: MMKV
        get() = mmkvLazy.value

    // 可调参数：连续暴光多少次后触发临时过滤（按当前 oneId）
    private val exposeThreshold = 5

    /**
     * The Retrofit service is created on first access to homeApi.
     */
    private val homeApiLazy = lazy { RetrofitClient.retrofit.create(MainApi::class.java) }
    private val homeApi: MainApi
        get() = homeApiLazy.value

    private val feedApi = RetrofitClient.retrofit.create(DramaApi::class.java)

    // 每个 tab 已展示的推荐剧 id
    private val shownIdsByTab = LinkedHashMap<String, MutableSet<String>>()

    /**
     * Removes only the exposure counter and its oneId. The temporarily blocked id stays in place,
     * so calling this does not unblock anything. The two reads above it are only used for the log
     * line.
     */
    fun clearExposeState() {
        val oneId = prefs.decodeString("current_history_expose_one_id", "") ?: ""
        val c = prefs.decodeInt("current_history_expose_count", 0)
        LogUtils.dTag("ContinueWatch", "清空曝光状态：oneId=$oneId count=$c")
        // 清除暴光状态
        prefs.removeValueForKey("current_history_expose_one_id")
        prefs.removeValueForKey("current_history_expose_count")
    }

    /**
     * Returns the mapped comments on code 200, and an empty list on any other code or if the call
     * throws. It returns null only when the code is 200 but data is null. Entries whose conversion
     * yields null are dropped.
     */
    suspend fun loadBulletComments(oneId: String): kotlin.collections.List<CommentEntity>? {
        return runCatching {
            val res = homeApi.getBulletList(oneId)
            if (res?.code == 200) {
                res.data?.mapNotNull { it.toCommentEntity(oneId) }
            } else kotlin.collections.emptyList()
        }.getOrElse { emptyList() }
    }

    private suspend fun selectContinueWatchEntry(): ShortVideoVO? {
        return selectContinueWatch()
    }

    /**
     * Each call that finds a candidate counts as one exposure of it, so calling this more than
     * once per page load advances the block counter more than once.
     */
    private suspend fun selectContinueWatch(): ShortVideoVO? {
        val dislikedSet =
            prefs.decodeStringSet("disliked_history_ids", emptySet()) ?: emptySet()
        val blockedOneId = prefs.decodeString("temp_blocked_history_one_id", "") ?: ""
        LogUtils.dTag("ContinueWatch", "开始选择继续看：blockedOneId=$blockedOneId dislikedSize=${dislikedSet.size}")
        // The number of recent history entries comes from remote config. Entries are then removed
        // if they are collected, disliked, or the one temporarily blocked id. A blank blocked id
        // blocks nothing.
        val candidate = CollectAndHistoryManager.getRecentHistory(RemoteConfigManager.continueWatchLimit)
            .filter { !CollectAndHistoryManager.isCollected(it.oneId) }
            .filter { it.oneId !in dislikedSet }
            .filter { blockedOneId.isBlank() || it.oneId != blockedOneId }
            .filter { info ->
                val count = info.episodeCount ?: 0
                // Keeps only unfinished dramas. With episodeCount 10, number 9 is kept and number
                // 10 is dropped. An unknown or zero count keeps the entry whatever its number.
                count <= 0 || (info.number ?: 0) < count
            }
            .map { history ->
                val number = history.number ?: 0
                val episodeCount = history.episodeCount ?: 0
                val progressScore = PlayerManager.progressScore(number, episodeCount)
                val followScore = PlayerManager.followScore(CollectAndHistoryManager.isFollowing(history.oneId))
                val timeScore = PlayerManager.timeScore(history.createTime)
                // Each entry is paired with its total score, built from episode progress, follow
                // state and creation time.
                history to PlayerManager.totalScore(progressScore, followScore, timeScore)
            }
            .maxByOrNull { it.second }
        if (candidate != null) {
            LogUtils.dTag("ContinueWatch", "选中：「${candidate.first.title}」 score=${String.format("%.3f", candidate.second)}")
            recordExpose(candidate.first.oneId)
        } else {
            LogUtils.dTag("ContinueWatch", "未选中继续看：过滤后无可用历史剧")
        }
        // The chosen history record is converted to a ShortVideoVO for the feed cards.
        return candidate?.first?.let { CollectAndHistoryManager.toShortVideo(it) }
    }

    /**
     * 记录曝光（同一 oneId 下），达到阈值时临时过滤该 oneId。
     */
    fun recordExpose(oneId: String) {
        // The counter only grows while the same oneId is exposed back to back. Exposing A, A, B
        // leaves count 1 for B, and A's run is lost.
        val last = prefs.decodeString("current_history_expose_one_id", "") ?: ""
        val count = if (last == oneId) prefs.decodeInt("current_history_expose_count", 0) + 1 else 1
        LogUtils.dTag("ContinueWatch", "曝光计数：oneId=$oneId previousOneId=$last currentCount=$count")
        prefs.encode("current_history_expose_one_id", oneId)
        prefs.encode("current_history_expose_count", count)
        // With a threshold of 5, the fifth consecutive exposure of one oneId writes it as the
        // single blocked id, replacing any earlier one. It then resets the counter, so the next
        // exposure of any drama starts again at 1.
        if (count >= exposeThreshold) {
            // 触发临时过滤（覆盖旧值），并清零曝光计数
            val previousBlockedOneId = prefs.decodeString("temp_blocked_history_one_id", "") ?: ""
            prefs.encode("temp_blocked_history_one_id", oneId)
            LogUtils.dTag("ContinueWatch", "触发临时过滤：blockedOneId=$oneId previousBlockedOneId=$previousBlockedOneId threshold=$exposeThreshold")
            clearExposeState()
        }
    }

    /**
     * abTest and provider are passed through to the request unchanged. forceRefresh only decides
     * whether posters are preloaded, not whether the network is called.
     */
    fun homeFlow(
        page: Int,
        pageSize: Int,
        provider: Int,
        abTest: Int,
        forceRefresh: Boolean = true
    ): Flow<Pair<List<BannerVO>?, List<HomeListV2Item>>?> = flow<Pair<List<BannerVO>?, List<HomeListV2Item>>?> {
        val device = DeviceUtils.getUniqueDeviceId()
        // A missing user sends userId "0"; the device id is always sent.
        val uId = AccountManager.getUserInfo()?.userId ?: 0L
        val response = homeApi.homeV2(
            HomeV2ReqData(
                page,
                pageSize,
                uId.toString(),
                device,
                EventTracker.getRecentSessionEvents(),
                provider,
                abTest
            )
        )
        if (response?.code == 200) {
            // A 200 response with null data emits null, and no items are built.
            val result: Pair<List<BannerVO>?, List<HomeListV2Item>>? = response.data?.let { res ->
                val bulletsList = mutableListOf<HomeListV2Item>()

                val items = res.secondSection ?: emptyList()
                // 进一步过滤重复 oneId（仅针对普通推荐重复曝光）
                val filtered = if (RemoteConfigManager.homeCardExposureUnique) {
                    // When uniqueness is on, a non-rank card is kept only if its oneId was not yet
                    // in the shared set. Set.add returns false for a repeat, so a drama shown on
                    // page 1 is dropped on later pages and later loads. The set is not cleared
                    // here; only clearShown empties it.
                    items.filter { item ->
                        // 跳过榜单卡片
                        if (item.cardType == 1) true else shownIds.add(item.oneId)
                    }
                } else {
                    items
                }
                // 第一页展示继续看
                var historyNeedInsert: ShortVideoVO? = null
                // The history pick is attempted only for page 1. Any exception inside runCatching
                // leaves historyNeedInsert null, and the page loads without it.
                if (page == 1) {
                    runCatching {
                        historyNeedInsert = selectContinueWatchEntry()
                        historyNeedInsert?.let {
                            if (CollectAndHistoryManager.isCollected(it.oneId)) {
                                historyNeedInsert = null
                            }
                        }
                    }
                }

                // Card type 1 becomes a rank-list card built from the response's rankList. Every
                // other type becomes a plain card wrapping the item.
                filtered.forEach { item ->
                    when (item.cardType) {
                        1 -> {
                            // 第一页没有就不显示
                            if (page == 1 && res.rankList.isNullOrEmpty()) {
                                // Skips only this card, like continue; on page 1 a rank card with
                                // no rank data is left out. On later pages it is added even if
                                // rankList is empty.
                                return@forEach
                            }
                            bulletsList.add(HomeListV2Item(null, null, res.rankList, false, false, false, false, 0, false))
                            preloadHomePage(res)
                        }
                        else -> bulletsList.add(HomeListV2Item(item, null, null, false, false, false, false, 0, false))
                    }
                }

                // 第一页插入历史记录
                if (page == 1 && historyNeedInsert != null) {
                    // The history card goes in the second position, just after the first card, so
                    // with cards [A, B] the list becomes [A, history, B]. An empty list just
                    // receives it as its only card.
                    if (bulletsList.size < 1) {
                        bulletsList.add(HomeListV2Item(historyNeedInsert, null, null, true, false, false, false, 0, false))
                    } else {
                        bulletsList.add(1, HomeListV2Item(historyNeedInsert, null, null, true, false, false, false, 0, false))
                    }
                }

                // A non-null experiment id from the response is recorded with the remote config.
                res.expId?.let {
                    RemoteConfig.recordExpId(it)
                }

                // 只有第一页展示 banner
                val bannerList = if (page == 1) res.banner else null
                // Banners are returned only for page 1; other pages get null as the first element.
                Pair(bannerList, bulletsList)
            }
            // Preloading only queues image requests and does not delay the emit. Each item runs in
            // its own runCatching, so one bad URL does not stop the rest.
            if (forceRefresh) {
                // 预加载图片
                result?.first?.forEach { item ->
                    runCatching {
                        // In data-saver mode Glide fetches the poster into its cache. Otherwise
                        // the shared Coil loader is used. Both decode to RGB_565.
                        if (ClarityHelper.isDataSaver()) {
                            Glide.with(Utils.getApp()).load(item.vertPoster)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .submit()
                        } else {
                            ImageLoaderManager.getLoader().enqueue(
                                ImageRequest.Builder(Utils.getApp())
                                    .data(item.vertPoster)
                                    .bitmapConfig(Bitmap.Config.RGB_565)  // 转化为 RGB_565 格式
                                    .build()
                            )
                        }
                    }
                }
                result?.second?.forEach { item ->
                    runCatching {
                        if (ClarityHelper.isDataSaver()) {
                            // For rank cards item is null, so this loads a null URL inside
                            // runCatching. Only the first rank entry's background is preloaded.
                            Glide.with(Utils.getApp()).load(item.item?.vertPoster)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .submit()
                            item.rankList?.take(1)?.forEach { item2 ->
                                Glide.with(Utils.getApp()).load(item2.background)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .submit()
                            }
                        } else {
                            ImageLoaderManager.getLoader().enqueue(
                                ImageRequest.Builder(Utils.getApp())
                                    .data(item.item?.vertPoster)
                                    .bitmapConfig(Bitmap.Config.RGB_565)  // 转化为 RGB_565 格式
                                    .build()
                            )
                            item.rankList?.take(1)?.forEach { item2 ->
                                ImageLoaderManager.getLoader().enqueue(
                                    ImageRequest.Builder(Utils.getApp())
                                        .data(item2.background)
                                        .bitmapConfig(Bitmap.Config.RGB_565)  // 转化为 RGB_565 格式
                                        .build()
                                )
                            }
                        }
                    }
                }
            }

            // Exactly one value is emitted per collection.
            emit(result)
        } else {
            // Any code other than 200, or no response, ends the flow with an error carrying the
            // server message.
            throw RuntimeException(response?.msg)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Emits the list together with the offset it was given. That offset also picks which rank list
     * is shown, in rotation.
     */
    fun tabFlow(tabId: String, page: Int, pageSize: Int, provider: Int, offset: Int = 0): Flow<Pair<Int, List<HomeItem>>> = flow<Pair<Int, List<HomeItem>>> {
        // 按固定大小切分列表
        fun <T> splitList(source: List<T>, size: Int): List<List<T>> {
            // Cuts the list into consecutive chunks of at most size elements. Five items with size
            // 2 give [0,1], [2,3], [4]. subList returns views on the source, not copies.
            val result = ArrayList<List<T>>()
            var start = 0
            while (start < source.size) {
                val end = (start + size).coerceAtMost(source.size)
                result.add(source.subList(start, end))
                start = end
            }
            return result
        }

        val device = DeviceUtils.getUniqueDeviceId()
        val uId = AccountManager.getUserInfo()?.userId ?: 0L
        val response = homeApi.tab(
            TabReqData(
                tab = tabId,
                page = page,
                pageSize = pageSize,
                userId = uId.toString(),
                deviceId = device,
                refreshCount = provider
            )
        )
        // A missing response counts as failure here too. Throwing ends the flow before anything is
        // emitted.
        if (response?.code != 200) {
            throw RuntimeException(response?.msg)
        }

        val list = mutableListOf<HomeItem>()
        val data = response.data
        var expId: String? = null
        if (data != null) {
            // Only groups of exactly three become three-column rows, so a group of two or four is
            // dropped.
            data.firstSection?.let { firstSection ->
                firstSection.filter { it.size == 3 }
                    .forEach { items ->
                        val mappedItems = items.map { HomeItem.VideoCardItem(it, false) }
                        list.add(HomeItem.ThreeColumnItem(mappedItems))
                    }
                // 第一页把继续看放到第一个三栏的首位
                if (page == 1) {
                    // Any exception in this block leaves the list as it was built above.
                    runCatching {
                        val continueHistory = selectContinueWatchEntry()
                        val left = data.secondLeft
                        // The pick is skipped if it is collected or is the same drama as the left
                        // card of the second section, so one drama does not appear twice.
                        if (continueHistory != null && !CollectAndHistoryManager.isCollected(continueHistory.oneId) && continueHistory.oneId != left?.oneId) {
                            val newList = ArrayList<HomeItem>()
                            // The history card replaces the first card of the first three-column
                            // row, and that row's other two cards are kept. The casts and indices
                            // hold because only groups of three were added.
                            if (list.getOrNull(0) != null) {
                                newList.add(
                                    HomeItem.ThreeColumnItem(
                                        listOf(
                                            HomeItem.VideoCardItem(continueHistory, true),
                                            (list[0] as HomeItem.ThreeColumnItem).data[1],
                                            (list[0] as HomeItem.ThreeColumnItem).data[2]
                                        )
                                    )
                                )
                            }
                            list.getOrNull(1)?.let { newList.add(it) }
                            list.getOrNull(2)?.let { newList.add(it) }
                            // The list is rebuilt from the new first row plus rows 2 and 3, so any
                            // three-column rows after the third are dropped.
                            list.clear()
                            list.addAll(newList)
                        }
                    }
                }
            }

            val secondLeft = data.secondLeft
            val rankList = data.rankList
            if (secondLeft != null && rankList != null && rankList.isNotEmpty()) {
                // 按 offset 轮询选择榜单
                val idx = offset % rankList.size
                val rankListEle = rankList.getOrNull(idx) ?: rankList.first()

                val rankListFirst = rankListEle.list
                if (!rankListFirst.isNullOrEmpty()) {
                    val secondLeftList = mutableListOf<HomeItem.VideoCardItem>()
                    secondLeftList.add(HomeItem.VideoCardItem(secondLeft, false))
                    secondLeftList.addAll(rankListFirst.map { HomeItem.VideoCardItem(it, false) })
                    // The two-column rank row is added only when it holds the left card plus at
                    // least three rank entries.
                    if (secondLeftList.size > 3) {
                        list.add(HomeItem.TwoColumnItem(secondLeftList, rankListEle, true, idx))
                    }

                    try {
                        // 保存数据
                        val tempIds = ArrayList<String>()
                        val tempImgs = ArrayList<String>()
                        // Takes the top entry of the first two rank lists, not the one selected by
                        // offset. An entry is kept only when both its id and poster exist, and the
                        // two arrays stay index-aligned for the widget. Any failure here is
                        // ignored.
                        for (i in 0 until 2) {
                            val ele = rankList.getOrNull(i)
                            val id = ele?.list?.getOrNull(0)?.oneId
                            val bgImg = ele?.list?.getOrNull(0)?.vertPoster
                            if (id != null && bgImg != null) {
                                tempIds.add(id)
                                tempImgs.add(bgImg)
                            }
                        }
                        MyWidgetProvider.storeValuesInBackground(tempIds.toTypedArray(), tempImgs.toTypedArray())
                    } catch (_: Throwable) {
                    }
                }
            }

            // Only pairs become two-column rows; groups of any other size are dropped.
            data.secondSection
                ?.filter { it.size == 2 }
                ?.forEach { items ->
                    val mappedItems = items.map { HomeItem.VideoCardItem(it, false) }
                    list.add(HomeItem.TwoColumnItem(mappedItems))
                }

            // 第一页没有三栏时，把继续看放到两栏的首位
            if (page == 1 && data.firstSection.isNullOrEmpty()) {
                runCatching {
                    // 找到继续观看的数据
                    val continueHistory = selectContinueWatchEntry()
                    // 左侧推荐位的剧 id
                    val secondSectionId = secondLeft?.oneId
                    // 读取配置的广告位 id
                    val adOneId = SettingUtils.getString("ad_placement_oneid", "")
                    // 获取当前用户是不是新用户
                    val isNewUser = NewUserUtil.isNewUser()
                    // 新用户且配置了广告位 id
                    val hasConfiguredId = isNewUser && adOneId.isNotBlank()
                    if (continueHistory != null && !CollectAndHistoryManager.isCollected(continueHistory.oneId) && continueHistory.oneId != secondSectionId) {
                        // 找到用于插入历史的目标位置：默认第一个两栏，配置了广告位 id 时第二个两栏
                        val twoColumnIndices = list.indices.filter { idx ->
                            list[idx] is HomeItem.TwoColumnItem
                        }
                        // Holds the positions of two-column rows in the list. With rows at indices
                        // [0, 2], the first target is 0 and the second is 2, and -1 marks a row
                        // that does not exist.
                        val targetTwoColIdxFirst = twoColumnIndices.getOrNull(0) ?: -1
                        val targetTwoColIdxSecond = twoColumnIndices.getOrNull(1) ?: -1
                        val historyItem = HomeItem.VideoCardItem(continueHistory, true)
                        // 根据配置决定插入
                        val insertTargetIdx = when {
                            // The second two-column row is used only for a new user with a
                            // configured ad placement id, when the pick is not that id and a
                            // second row exists. Otherwise the first row is used.
                            hasConfiguredId && continueHistory.oneId != adOneId && targetTwoColIdxSecond >= 0 -> targetTwoColIdxSecond
                            else -> targetTwoColIdxFirst
                        }
                        if (insertTargetIdx >= 0) {
                            val target = list[insertTargetIdx]
                            // Replaces the first card of the chosen row through copy, so the other
                            // cards and fields of the row are kept.
                            if (target is HomeItem.TwoColumnItem && target.data.isNotEmpty()) {
                                val newData = target.data.toMutableList().apply {
                                    this[0] = historyItem
                                }
                                list[insertTargetIdx] = target.copy(data = newData)
                            }
                        }
                    }
                }
            }

            // 实验记录
            expId = data.expId
            expId?.let { RemoteConfig.recordExpId(it) }
        }

        // Recommended dramas are appended only when there is no experiment id, and that includes a
        // response with null data. Page 1 or lower first resets this tab's shown set, so a refresh
        // can show them again.
        if (expId == null) {
            if (page <= 1) {
                shownIdsByTab.remove(tabId)
            }
            val shown = shownIdsByTab.getOrPut(tabId) { mutableSetOf() }
            response.recommendDramaList?.let {
                // Drops dramas this tab already showed since the last reset, then records the
                // remaining ones as shown.
                val ecommendDramaList = it.filter { dramaT -> !shown.contains(dramaT.oneId) }
                shown.addAll(ecommendDramaList.map { dramaT -> dramaT.oneId })

                // 给数据添加到列表，如果没有数据就不添加了
                if (ecommendDramaList.isNotEmpty()) {
                    // An odd drama at the end is left out, because only full pairs become rows. It
                    // still counts as shown.
                    val mappedItems = splitList(ecommendDramaList, 2)
                        .filter { ele -> ele.size == 2 }
                        .map { ele ->
                            HomeItem.TwoColumnItem(ele.map { dramaT ->
                                HomeItem.VideoCardItem(dramaT, false)
                            })
                        }
                    list.addAll(mappedItems)
                }
            }
        }

        emit(Pair(offset, list))
    }.flowOn(Dispatchers.IO)

    companion object {
        /**
         * 已曝光剧单 id，用于推荐流去重。
         */
        private val shownIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

        /**
         * 可外部清空。
         */
        fun clearShown() = shownIds.clear()

        // Returns true only when the id was not already marked.
        fun markShown(id: String): Boolean = shownIds.add(id)
    }

    suspend fun preloadHomePage(res: HomePageV2VO) {
        withContext(Dispatchers.IO) {
        }
    }
}
