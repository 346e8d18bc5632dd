package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.compose.runtime.mutableIntStateOf
import com.torrerex.storyline.base_data.main.entity.BannerVO
import com.torrerex.storyline.biz_mainpage.main.main.HomePageCacheManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** The rows of one page of [homepage.HomePageRepository.homeFlow]; page one also carries the banners. */
typealias HomeFeedPage = Pair<List<BannerVO>?, List<HomeListV2Item>>

/** First page of a refresh: replaces banners and rows, caches them; an empty page retries a few times. */
class InitialResultCollector(
    private val scope: CoroutineScope,
    private val model: CommunityContentViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The pair's types are erased, so this cast only checks for a Pair; anything else counts
        // as an empty page.
        @Suppress("UNCHECKED_CAST")
        val page = value as? HomeFeedPage
        val (banners, rows) = page ?: (null to emptyList())
        model.setRequestLoading(false)
        if (rows.isEmpty()) {
            model.restoreFromCacheIfNeeded()
            // The counter grows only while the list stays empty. It is compared before
            // incrementing, so 0, 1 and 2 pass: at most three retries, one second apart.
            if (model.items.isEmpty() && model.emptyRetryCount++ < 3) {
            scope.launch { delay(1_000); model.refresh() }
        }
            return
        }
        model.emptyRetryCount = 0
        val bannerList = banners.orEmpty()
        // Each banner gets its own Compose state, seeded from weiguanScore, with null read as 0.
        bannerList.forEach { it.weiguanScoreState = mutableIntStateOf(it.weiguanScore ?: 0) }
        model.bannerItems.clear()
        model.bannerItems.addAll(bannerList)
        model.setHasBanner(bannerList.isNotEmpty())
        model.setHasBannerVideo(bannerList.any { !it.videoUrl.isNullOrEmpty() })
        model.items.clear()
        // Offset 0 because the list is replaced; the append path passes the current size.
        model.items.addAll(model.processResult(rows, 0))
        // toList() passes a copy, so later appends to items don't change what was handed to the
        // cache.
        HomePageCacheManager.save(model.items.toList(), bannerList)
    }
}

/** A failed refresh: after a moment the cached first page shows, if the list is empty. */
class DelayedRestore(private val model: CommunityContentViewModel) :
    suspend (FlowCollector<Any?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, error: Throwable) {
        delay(500)
        model.setRequestLoading(false)
        model.restoreFromCacheIfNeeded()
    }
}

/** A next page: its rows go to the end of the list; an empty page ends the paging. */
class AppendResultCollector(private val model: CommunityContentViewModel) : FlowCollector<HomeFeedPage?> {
    override suspend fun emit(value: HomeFeedPage?) {
        val rows = value?.second.orEmpty()
        model.items.addAll(model.processResult(rows, model.items.size))
        // An empty page marks loading done; a page with rows clears it again.
        model.setLoadDone(rows.isEmpty())
        model.setLoadLoading(false)
    }
}

/** A failed next page: loading ends after a moment, so scrolling asks again. */
class DelayedLoadDone(private val model: CommunityContentViewModel) :
    suspend (FlowCollector<HomeFeedPage?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<HomeFeedPage?>, error: Throwable) {
        delay(500)
        model.setLoadLoading(false)
    }
}

/** A page fetched for insertion: pending until the list's exposure inserts it after the last seen row. */
class LoadResultCollector(private val model: CommunityContentViewModel) : FlowCollector<HomeFeedPage?> {
    override suspend fun emit(value: HomeFeedPage?) {
        val rows = value?.second.orEmpty()
        // An empty page leaves the pending rows as they were; loading ends either way.
        if (rows.isNotEmpty()) model.setPendingInsertItems(model.processResult(rows, model.items.size))
        model.setLoadLoading(false)
    }
}

/** A failed insertion fetch ends its loading. */
class LoadErrorHandler(private val model: CommunityContentViewModel) :
    suspend (FlowCollector<HomeFeedPage?>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<HomeFeedPage?>, error: Throwable) {
        model.setLoadLoading(false)
    }
}
