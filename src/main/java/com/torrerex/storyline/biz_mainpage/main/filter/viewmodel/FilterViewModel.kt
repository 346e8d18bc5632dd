package com.torrerex.storyline.biz_mainpage.main.filter.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.os.SystemClock
import app.collect.CollectAndHistoryManager
import app.config.RemoteConfigManager
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import app.home.item.ExposedVideoItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import shortvideo.data.ShortVideoRepository

/**
 * The drama library: the filter rows (audience, theme, order, play type, episode count) that the
 * server offers, and the paged list of dramas that match the selected ones.
 */
class FilterViewModel : ViewModel() {
    private val repository = ShortVideoRepository()
    private var page = 1
    private var listJob: Job? = null

    val audienceStateList = mutableStateListOf<String>()
    val tagsStateList = mutableStateListOf<String>()
    val orderList = mutableStateListOf<String>()
    val shortPlayTypesList = mutableStateListOf<String>()
    val episodeCountsList = mutableStateListOf<String>()

    var audienceStateIndex by mutableStateOf(0)
    var tagsStateIndex by mutableStateOf(0)
    var orderStateIndex by mutableStateOf(0)
    var shortPlayTypesStateIndex by mutableStateOf(0)
    var episodeCountsStateIndex by mutableStateOf(0)

    val stateList = mutableStateListOf<ExposedVideoItem>()

    /** A filter changed and the list is reloading from its first page. */
    var stateChange by mutableStateOf(false)
    var stateLoadDone by mutableStateOf(false)
    var stateRequestLoading by mutableStateOf(false)
    var stateInitLoading by mutableStateOf(false)
    var stateLoadLoading by mutableStateOf(false)

    private val highlights = mutableStateOf(0)
    val highlightsCount: Int get() = highlights.value
    var scrollToTop by mutableStateOf(false)
        private set
    private val tabRefreshing = mutableStateOf(false)
    val isTabRefreshing: Boolean get() = tabRefreshing.value
    val levelType: String? = null

    /**
     * The episode filter applies only when the server sends that row.
     */
    val isEpisodeFilterEnabled: Boolean get() = episodeCountsList.isNotEmpty()

    /**
     * The drama library tab's start: the sort named [defaultSortRule] is selected, and with
     * [isLastThemeFilter] the theme picked on the last visit.
     */
    fun init(rccImageUrl: String, defaultSortRule: String, isLastThemeFilter: Boolean) {
        // Must be set before init(defaultTag), whose fetch callback reads defaultSortRule.
        this.defaultSortRule = defaultSortRule
        rememberTheme = isLastThemeFilter
        // A saved theme is looked up only when isLastThemeFilter is set.
        init(if (isLastThemeFilter) SettingUtils.getString(KEY_LAST_THEME, "") else "")
    }

    /** Loads the filter rows, selects the theme named [defaultTag] when there is one, then the list. */
    fun init(defaultTag: String) {
        // Cleared on both success and failure of the fetch.
        stateInitLoading = true
        viewModelScope.launch {
            repository.fetchTags()
                .catch { stateInitLoading = false }
                .collect { groups ->
                    val rows = listOf(audienceStateList, tagsStateList, orderList, shortPlayTypesList, episodeCountsList)
                    // Rows are filled by position from fetchTags' groups: 0 audience, 1 theme, 2
                    // order, 3 play type, 4 episode count. A missing group leaves its row empty.
                    rows.forEachIndexed { i, row ->
                        row.clear()
                        row.addAll(groups.getOrElse(i) { emptyList() })
                    }
                    audienceStateIndex = 0
                    // indexOf gives -1 for a name the server no longer offers; coerceAtLeast(0)
                    // falls back to the first entry.
                    tagsStateIndex = tagsStateList.indexOf(defaultTag).coerceAtLeast(0)
                    orderStateIndex = orderList.indexOf(defaultSortRule).coerceAtLeast(0)
                    shortPlayTypesStateIndex = 0
                    episodeCountsStateIndex = 0
                    stateInitLoading = false
                    // The list is requested only after every row and index is set, so the first
                    // page uses the chosen filters.
                    requestList()
                }
        }
    }

    fun selectTheme(index: Int) {
        tagsStateIndex = index
        // Saved only when remembering themes. An out-of-range index saves "" through selected.
        if (rememberTheme) SettingUtils.put(KEY_LAST_THEME, selected(tagsStateList, index))
        stateChange = true
        stateLoadDone = false
        requestList()
    }

    /** Reloads the list from its first page with the selected filters. */
    fun requestList() {
        // Cancelling first stops a late page from the old filters landing after the reload has
        // begun.
        listJob?.cancel()
        page = 1
        stateRequestLoading = true
        listJob = load(replace = true)
    }

    /** Loads the next page, unless a page is loading or the last one has come. */
    fun loadList() {
        // No paging during a reload, during another page load, or after the last page.
        if (stateRequestLoading || stateLoadLoading || stateLoadDone) return
        stateLoadLoading = true
        listJob = load(replace = false)
    }

    private fun load(replace: Boolean) = viewModelScope.launch {
        repository.searchShortVideos(
            selected(audienceStateList, audienceStateIndex),
            selected(tagsStateList, tagsStateIndex),
            selected(orderList, orderStateIndex),
            selected(shortPlayTypesList, shortPlayTypesStateIndex),
            if (isEpisodeFilterEnabled) selected(episodeCountsList, episodeCountsStateIndex) else "全部",
            page,
            PAGE_SIZE
        ).catch {
            // On failure the flags clear but page is unchanged, so the next loadList asks for the
            // same page again.
            stateRequestLoading = false
            stateLoadLoading = false
            stateChange = false
        }.collect { items ->
            if (replace) stateList.clear()
            stateList.addAll(items)
            // A short page marks the end: 12 items after asking for 30 is the last page. A final
            // page of exactly 30 costs one more request that comes back short.
            stateLoadDone = items.size < PAGE_SIZE
            // Advanced only after a page arrives.
            page++
            stateRequestLoading = false
            stateLoadLoading = false
            stateChange = false
        }
    }

    /**
     * An index outside the row, including an empty row, gives "".
     */
    private fun selected(list: List<String>, index: Int) = list.getOrElse(index) { "" }

    fun setHighlightsCount(count: Int) {
        highlights.value = count
    }

    fun setTabRefreshing(refreshing: Boolean) {
        tabRefreshing.value = refreshing
    }

    fun onScrollToTopComplete() {
        scrollToTop = false
    }

    /** Back to the default sort, reloaded from the first page. */
    fun resetSort() {
        orderStateIndex = orderList.indexOf(defaultSortRule).coerceAtLeast(0)
        requestList()
    }

    // The library's continue-watching guide: offered once the page has been visible for the
    // configured time (the first popupGuideTiming entry, in seconds) without the user engaging.
    var dramaGuideState by mutableStateOf<ShortVideoVO?>(null)
        private set
    var hasEngagedWithContent = false
        private set
    var isDramaGuideDismissed = false
        private set
    private var visibleMs = 0L
    private var visibleSince = 0L

    /** What is left of the guide's wait; without a configured timing the guide is not offered. */
    val remainingMsForShow: Long
        get() {
            // With no timing configured, or an empty list, MAX_VALUE means the wait never ends.
            val wait = RemoteConfigManager.popupGuideTiming?.firstOrNull() ?: return Long.MAX_VALUE
            // Time shown is the finished stretches plus the current one. With a 10 s wait, 4000 ms
            // banked and 2500 ms now visible, 3500 ms remain.
            val shown = visibleMs + if (visibleSince > 0) SystemClock.elapsedRealtime() - visibleSince else 0
            // Once the wait has passed, this stays at 0.
            return (wait * 1000L - shown).coerceAtLeast(0)
        }

    fun onLibraryPageVisible() {
        // Repeated visible calls keep the running stretch rather than restarting it.
        if (visibleSince == 0L) visibleSince = SystemClock.elapsedRealtime()
    }

    fun onLibraryPageHidden() {
        // Folds the running stretch into the total; a hide without a visible call adds nothing.
        if (visibleSince > 0) visibleMs += SystemClock.elapsedRealtime() - visibleSince
        visibleSince = 0L
    }

    fun markEngaged() {
        hasEngagedWithContent = true
    }

    fun dismissDramaGuide() {
        // Counts as dismissed only when a guide was actually showing.
        if (dramaGuideState != null) isDramaGuideDismissed = true
        dramaGuideState = null
    }

    fun resetDramaGuide() {
        isDramaGuideDismissed = false
    }

    /** Shows the drama last watched past its fifth episode, when there is one. */
    suspend fun loadDramaGuideIfNeeded() {
        // Once dismissed, the guide is not fetched again until resetDramaGuide.
        if (dramaGuideState != null || isDramaGuideDismissed) return
        dramaGuideState = CollectAndHistoryManager.getLatestOverFiveVideo()
    }

    private var defaultSortRule = ""
    private var rememberTheme = false

    companion object {
        const val PAGE_SIZE = 30
        private const val KEY_LAST_THEME = "library_last_theme_filter"
    }
}
