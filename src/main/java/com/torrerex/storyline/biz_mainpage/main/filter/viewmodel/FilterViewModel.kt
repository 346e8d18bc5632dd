package com.torrerex.storyline.biz_mainpage.main.filter.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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

    val isEpisodeFilterEnabled: Boolean get() = episodeCountsList.isNotEmpty()

    /** Loads the filter rows, selects the theme named [defaultTag] when there is one, then the list. */
    fun init(defaultTag: String) {
        stateInitLoading = true
        viewModelScope.launch {
            repository.fetchTags()
                .catch { stateInitLoading = false }
                .collect { groups ->
                    val rows = listOf(audienceStateList, tagsStateList, orderList, shortPlayTypesList, episodeCountsList)
                    rows.forEachIndexed { i, row ->
                        row.clear()
                        row.addAll(groups.getOrElse(i) { emptyList() })
                    }
                    audienceStateIndex = 0
                    tagsStateIndex = tagsStateList.indexOf(defaultTag).coerceAtLeast(0)
                    orderStateIndex = 0
                    shortPlayTypesStateIndex = 0
                    episodeCountsStateIndex = 0
                    stateInitLoading = false
                    requestList()
                }
        }
    }

    fun selectTheme(index: Int) {
        tagsStateIndex = index
        stateChange = true
        stateLoadDone = false
        requestList()
    }

    /** Reloads the list from its first page with the selected filters. */
    fun requestList() {
        listJob?.cancel()
        page = 1
        stateRequestLoading = true
        listJob = load(replace = true)
    }

    /** Loads the next page, unless a page is loading or the last one has come. */
    fun loadList() {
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
            stateRequestLoading = false
            stateLoadLoading = false
            stateChange = false
        }.collect { items ->
            if (replace) stateList.clear()
            stateList.addAll(items)
            stateLoadDone = items.size < PAGE_SIZE
            page++
            stateRequestLoading = false
            stateLoadLoading = false
            stateChange = false
        }
    }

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

    companion object {
        const val PAGE_SIZE = 30
    }
}
