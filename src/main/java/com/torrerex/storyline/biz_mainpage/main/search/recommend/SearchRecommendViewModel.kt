/*
 * Backs the search screen: it holds the search history, the suggestion and hot-word lists, the
 * paged result list and the state of a pop-up shown over results. Each request method launches a
 * coroutine in viewModelScope that collects a repository flow into a helper collector or error
 * handler, which is given this ViewModel. search resets paging and pop-up state, records history
 * and loads page 1, and loadList then fetches later pages. Result clicks, scroll-idle and resume
 * events all lead to searchForPop, which sends at most one pop-up request per search.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.search.SearchPop
import com.torrerex.storyline.base_data.search.SearchResult
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import app.torledex.TorleDexFrequencyControl
import app.torledex.SearchHistoryRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class SearchRecommendViewModel(
    defaultHint: String,
    val repository: SearchHistoryRepository = SearchHistoryRepository()
): ViewModel() {

    /**
     * 默认提示
     */
    val defaultHint = defaultHint

    var stateRestart by mutableIntStateOf(0)

    //===============插入提瘾弹窗的数据=============
    private val clickedOneIds = mutableSetOf<String>()
    private var torleDexPending = false
    /**
     * Set once a pop-up request is made or refused, so later triggers do nothing until search
     * clears it.
     */
    private var popRequested = false

    /**
     * Null or empty ids are ignored, and the second distinct id marks the pop-up as pending. That
     * flag is acted on only by checkAndShowTorleDexOnResume.
     */
    fun recordSearchResultClick(oneId: String?) {
        if (oneId.isNullOrEmpty()) return
        clickedOneIds.add(oneId)
        if (clickedOneIds.size >= 2) {
            torleDexPending = true
        }
    }

    fun onSearchResultScrollIdle() {
        searchForPop()
    }

    fun checkAndShowTorleDexOnResume() {
        // The pending flag is cleared only after the 1000 ms delay, so a second resume within that
        // second launches another coroutine; popRequested then stops the second call in
        // searchForPop.
        if (torleDexPending) {
            viewModelScope.launch {
                delay(1000)
                torleDexPending = false
                searchForPop()
            }
        }
    }

    /**
     * Keywords are unique here, so searching the same keyword again does not add a second entry.
     */
    val historyListState = mutableStateSetOf<String>()

    /**
     * 远端猜你想搜
     */
    val recommendStateList = mutableStateListOf<SearchResult>()
    val recommendStateLoading = mutableStateOf(false)

    /**
     * 远端热搜
     */
    val hotRecommendStateList = mutableStateListOf<HotVideoItem>()

    /**
     * 当前是否处于“搜索结果页”
     */
    var isShowingResults by mutableStateOf(false)

    /**
     * 当前搜索关键词
     */
    var searchKeyword by mutableStateOf("")

    /**
     * 用于触发结果页重新加载
     */
    var searchTop by mutableStateOf(0)

    /**
     * 分页
     */
    private var pageIndex: Int = 1
    
    val stateList = mutableStateListOf<ShortVideoVO>()
    var stateRequestLoading by mutableStateOf(false)  // 默认为 false
    var stateLoadLoading by mutableStateOf(false)
    var stateLoadDone by mutableStateOf(false)
    var torleDexData by mutableStateOf<SearchPop?>(null)
    var torleDexVisible by mutableStateOf(false)

    init {
        viewModelScope.launch {
            /**
             * 初始化历史
             */
            repository.loadHistory().collect(HistoryAddCollector(this@SearchRecommendViewModel))
        }
    }

	fun insert(historyKeyword: String) {
		if (historyKeyword.isEmpty()){
			return
		}
        //添加历史搜索记录综合延迟0.5秒
        viewModelScope.launch {
            // The screen and the repository get the keyword 500 ms after the call rather than at
            // once.
            delay(500)

            // The set is rebuilt with the new keyword added before all existing entries.
            val temp = historyListState.toMutableList()
            temp.add(0,historyKeyword)
            historyListState.clear()
            historyListState.addAll(temp)
            //加入缓存
            repository.addHistory(historyKeyword)
        }
	}


    /**
     * 移除单个记录
     */
	fun delete(historyKeyword: String){
        viewModelScope.launch {
            historyListState.remove(historyKeyword)
            repository.removeHistory(historyKeyword)
        }
	}

    /**
     * 删除全部
     */
	fun deleteAll(){
        viewModelScope.launch {
            historyListState.clear()
            repository.clearHistory()
        }
	}

    /**
     * 请求猜你想搜
     */
    fun requestSearch(searchKeyword: String) {
        // An empty keyword clears the suggestions and the loading flag at once and makes no
        // request.
        if (searchKeyword.isEmpty()){
            recommendStateList.clear()
            recommendStateLoading.value = false
            return
        }

        viewModelScope.launch {
            recommendStateLoading.value = true
            
            repository.searchSuggestions(searchKeyword)
                .catch(RecommendErrorHandler(this@SearchRecommendViewModel))
                .collect(RecommendResultCollector(this@SearchRecommendViewModel))
        }
    }

    /**
     * 请求热门搜索
     */
    fun requestHotRecommend() {
        viewModelScope.launch {
            repository.fetchHotWords()
                .catch(HotRecommendErrorHandler(this@SearchRecommendViewModel))
                .collect(HotRecommendCollector(this@SearchRecommendViewModel))
        }
    }

    /**
     * 发起搜索
     */
	fun search(keyword: String){
        // 避免重复搜索
        if (stateRequestLoading && searchKeyword == keyword && isShowingResults) return

        // 重置提瘾状态
        clickedOneIds.clear()
        torleDexPending = false
        popRequested = false

        // 插入搜索历史
		insert(keyword)

		searchKeyword = keyword
		isShowingResults = true
		stateRequestLoading = true
		// Incremented even when the keyword is unchanged, so observers of this value still see a
		// new search.
		searchTop += 1

        viewModelScope.launch {
            // 重置状态
            pageIndex = 1
            stateLoadDone = false
            stateLoadLoading = false

            repository.searchItems(keyword, pageIndex, 10)
                .catch(SearchTrackHandler(this@SearchRecommendViewModel, keyword))
                .collect(SearchTrackCollector(this@SearchRecommendViewModel, keyword))
        }
	}


	/**
     * 上拉加载更多
     */
	fun loadList(){
		// Stops a second load-more while one runs, and any load after the last page was reached.
		if (stateLoadLoading || stateLoadDone) return
        // Set before launching, so a call made before the coroutine starts is also rejected.
        stateLoadLoading = true
        viewModelScope.launch {
            // The page advances before the request; a failed load moves it back.
            pageIndex += 1
            repository.searchItems(searchKeyword, pageIndex, 10)
                .catch { pageIndex -= 1; throw it }
                .catch(LoadErrorHandler(this@SearchRecommendViewModel))
                .collect(StateListCollector(this@SearchRecommendViewModel))
        }
	}

    //==============保持搜索的数据==============

    fun searchForPop(keyword: String = searchKeyword) {
        if (keyword.isEmpty()) return
        if (popRequested) return
        // A refusal by TorleDexFrequencyControl still sets popRequested, so the check is not
        // repeated for this search.
        if (!TorleDexFrequencyControl.canShow(keyword)) {
            popRequested = true
            return
        }
        popRequested = true
        viewModelScope.launch {
            repository.searchForPop(keyword)
                .catch(TorleDexResetHandler(this@SearchRecommendViewModel))
                .collect(TorleDexCollector(this@SearchRecommendViewModel, keyword))
        }
    }

    fun submitWishList(
        selected: List<String>,
        extraInput: String = "",
        onSuccess: () -> Unit = {},
        onError: (Throwable?) -> Unit = {}
    ) {
        // Without pop-up data the call returns at once, and neither callback is invoked.
        val popupType = torleDexData?.popupType ?: return
        viewModelScope.launch(
            block = LoadRecommendations(extraInput, selected, popupType, this, onError, onSuccess)
        )
    }

    fun dismissTorleDex() {
        // onClosed is reported only when the pop-up was visible, so dismissing a hidden pop-up is
        // not counted.
        if (torleDexVisible) {
            TorleDexFrequencyControl.onClosed()
        }
        torleDexVisible = false
    }

    //==============保持搜索的数据==============

}
