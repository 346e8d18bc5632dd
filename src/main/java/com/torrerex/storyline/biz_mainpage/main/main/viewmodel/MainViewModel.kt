/*
 * Holds the main page's shared UI state and talks to the search/feedback API. Screens read Compose
 * state fields (network status, rotating search hint, feedback popup, dark mode) and LiveData
 * events for app return and tab switches. `init` must be called to register the connectivity
 * observer and start rotating search hints in `viewModelScope`. A long press sets the item and
 * feedback groups through `onLongPress`, and `feedback` later builds its request from that same
 * item.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.video.entity.FeedbackData
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import search.SearchApi
import app.config.RemoteConfigManager

class MainViewModel: ViewModel() {
    var currentMainTab: Int = 0
    var currentTabSkipOnce: Boolean = false
    /** 个人中心是否深色模式 */
    var mineDisplayDarkMode by mutableStateOf(RemoteConfigManager.isHomeDarkMode)
    /** 请求跳转到个人中心时的子 tab id */
    var requestedMineSubTab: String? = null
    /** 请求打开追剧页时的排序 tab */
    var requestedDramaLibrarySortTab: String? = null

    /**
     * Sampled once at construction, then refreshed by the connectivity observer registered in
     * init.
     */
    var isNetworkConnectedState = mutableStateOf(NetworkUtils.isConnected())
    private val mainApi: SearchApi = RetrofitClient.retrofit.create(SearchApi::class.java)
    /**
     * Stays at this default until recommendations load, and keeps it if the list is empty or the
     * request fails.
     */
    var searchTextState = mutableStateOf("搜索")
    val appReturningEvent = MutableLiveData<Boolean>()
    val switchTabEvent = MutableLiveData<Int>()
    // 浮层气泡是否显示
    var showOverlayPopup by mutableStateOf(false)

    var overlayVisible by mutableStateOf(false)
    // 当前被长按的 item（用于反馈提交）
    var longPressedItem: HomeListV2Item? = null

    /**
     * Each pair is a group title with its selectable reasons; rebuilt on every long press.
     */
    var feedbackGroups by mutableStateOf<List<Pair<String, List<String>>>>(emptyList())

    var showOtherFeedbackInput by mutableStateOf(false)

    /**
     * Kept as Compose state so InvokeMainBottomBox recomposes when setMainBottomBox swaps the
     * content; null renders nothing.
     */
    private var mMainBottomBoxFunction: (@Composable () -> Unit)? by mutableStateOf(null)

    @Composable
    fun InvokeMainBottomBox(){
        mMainBottomBoxFunction?.invoke()
    }
    /**
     * Reads longPressedItem at request time, so onLongPress should run first. The callback gets
     * the server's code on success, or -1 for any thrown error.
     */
    fun feedback(feedbackType: String, content: String, imageUrls: List<String>, sourceType: Int, callback: (Int) -> Unit){
        viewModelScope.launch {
            val request = FeedbackData(
                oaid = IdUtils.getOaidOrDeviceIdIfEmpty(),
                userId = AccountManager.getUserInfo()?.userId.toString(),
                deviceId = IdUtils.getDeviceId(),
                oneId = longPressedItem?.item?.oneId,
                feedbackType = feedbackType,
                feedbackContent = content,
                imagesUrl = imageUrls,
                vertPoster = if(content == "封面") longPressedItem?.item?.vertPoster else "",
                feedChannel = sourceType
            )
            runCatching { mainApi.feedback(request) }.onSuccess {
                callback(it.code)
            }.onFailure {
                callback(-1)
            }
        }
    }

    fun init(){
        // Registered under the key "MainViewModel", which onCleared reuses with null to
        // unregister.
        NetworkConnectivityReceiver.observer("MainViewModel", object : NetworkConnectivityObserver{
            override fun onConnectivityChange(context: Context?, intent: Intent?) {
                isNetworkConnectedState.value = NetworkUtils.isConnected()
            }
        })
        // 轮播搜索推荐词，每 5 秒切换一次
        viewModelScope.launch {
            try {
                val searchRecommendStrList = mainApi.searchSugRecommend().data ?: emptyList()
                var i = 0
                // Stops when the scope is cancelled; a cancellation thrown from delay is caught
                // below and leaves the last shown hint.
                while (searchRecommendStrList.isNotEmpty() && isActive) {
                    // Wraps around the list: with 3 words, i = 4 shows index 1.
                    searchTextState.value = searchRecommendStrList[i % searchRecommendStrList.size]
                    i++
                    delay(5000)
                }
            } catch (e: Exception) {
                // 请求失败或被取消时保留默认搜索文案
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        NetworkConnectivityReceiver.observer("MainViewModel", null)
    }

    fun onLongPress(item: HomeListV2Item) {
        longPressedItem = item
        // History items always get one fixed group instead of the remote groups.
        feedbackGroups = if (item.isHistory) {
            listOf(
                "内容问题" to listOf( "不想再追了", "内容不好")
            )
        } else {
            // If the remote list is null, the result is empty and the popup stays hidden.
            RemoteConfigManager.pressFeedbackList?.mapIndexed { index, it ->
                val list = it.content?.toMutableList() ?: mutableListOf()
                // Only the first group gets item-specific tags. For example, contentCategory 2
                // with shortPlayTag [A, B] appends "视频类型·AI剧", "分类·A" and "分类·B" after the
                // configured reasons.
                if (index == 0) {
                    when (item.item?.contentCategory) {
                        1 -> {
                            list.add("视频类型·漫剧")
                        }
                        2 -> {
                            list.add("视频类型·AI剧")
                        }
                    }
                    item.item?.shortPlayTag?.forEach {
                        list.add("分类·$it")
                    }
                }
                it.title.orEmpty() to list.toList()
            }.orEmpty()
        }
        showOverlayPopup = feedbackGroups.isNotEmpty()
    }

    fun setMainBottomBox(content: (@Composable () -> Unit)?) {
        mMainBottomBoxFunction = content
    }

    fun switchToTab(tabIndex: Int) {
        // Uses setValue, so this must be called on the main thread.
        switchTabEvent.value = tabIndex
    }
}
