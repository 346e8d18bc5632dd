/*
 * Fetches interest tags once, keeps them in a local cache and hands them out ten at a time into a
 * Compose map whose entries all start unselected. loadTagsIfNeeded reloads only when refreshState
 * holds a value not yet loaded, cancelling any pending job, and a failure clears that marker so
 * the same value can retry. save stores Long.MAX_VALUE under two preference keys, tracks one event
 * per tag and sends the tags to the user API. The companion states are shared by every instance.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.SPUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import app.network.UserApi
import search.api.ShortVideoApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PreferenceCardViewModel : ViewModel() {

    companion object {
        val savingState = mutableStateOf(false)

        /** The new user's interest-tag popup is on the screen. */
        val popupVisibility = mutableStateOf(false)

        /** The interest-tag popup was answered (submitted or skipped). */
        val preferenceDone = mutableStateOf(false)
    }

    private val tagApi: ShortVideoApi = RetrofitClient.retrofit.create(ShortVideoApi::class.java)
    private val preferenceApi: UserApi = RetrofitClient.retrofit.create(UserApi::class.java)

    /**
     * True while tags load or none are available: collect sets it to whether the map is empty, and
     * catch sets it to true.
     */
    var loadState: MutableState<Boolean> = mutableStateOf(true)

    /*
    * key:tag  value:isFocus
    * */
    val tagStateMap = mutableStateMapOf<String, Boolean>()

    // refresh btn state
    var refreshState = mutableIntStateOf(1)

    // choose state
    var selectedCount = mutableIntStateOf(0)

    // 本地缓存
    private val loadedTags = mutableListOf<String>()

    // 24 offset
    private var offset24 = 0

    // 34 offset
    private var offset34 = 0

    // 上次加载的状态
    private var lastLoadedState = -1

    // tagsJob
    private var tagsJob: Job? = null

    /**
     * Fetches only while the cache is empty, so one non-empty response serves every later page; a
     * null tag list leaves it empty and the callers throw.
     */
    private suspend fun initDataList() {
        if (loadedTags.isEmpty()) {
            loadedTags.clear()
            tagApi.tags().tags?.let { loadedTags.addAll(it) }
        }
    }

    fun loadTagsIfNeeded() {
        // Calling again with an unchanged refreshState does nothing; changing refreshState
        // requests the next page.
        if (lastLoadedState == refreshState.intValue) return
        tagsJob?.cancel()
        lastLoadedState = refreshState.intValue
        tagsJob = viewModelScope.launch {
            resuest24Tags().catch {
                // Resetting the marker lets the next call with the same refreshState try again.
                lastLoadedState = -1
                loadState.value = true
            }.collect {
                tagStateMap.clear()
                for (tag in it) {
                    tagStateMap[tag] = false
                }
                loadState.value = tagStateMap.isEmpty()
            }
        }
    }

    // 取接下来的 10 个标签，不够时把缓存列表复制一遍
    fun resuest24Tags(): Flow<List<String>> = flow {
        initDataList()
        if (loadedTags.isEmpty()) throw IllegalStateException("no data")
        // When the page would run past the end, the cache is appended to itself; with 15 tags and
        // offset24 at 10 it grows to 30, so the page is tags 11–15 followed by tags 1–5.
        if (offset24 + 10 > loadedTags.size) {
            loadedTags.addAll(loadedTags)
        }
        val subList = loadedTags.subList(offset24, offset24 + 10)
        emit(subList)
        offset24 += 10
    }

    // 取接下来的 12 个标签，不够时把缓存列表复制一遍
    fun resuest34Tags(): Flow<List<String>> = flow {
        initDataList()
        if (loadedTags.isEmpty()) throw IllegalStateException("no data")
        // Both pagers double the same cache, so growth triggered by one also affects where the
        // other wraps.
        if (offset34 + 12 > loadedTags.size) {
            loadedTags.addAll(loadedTags)
        }
        val subList = loadedTags.subList(offset34, offset34 + 12)
        emit(subList)
        offset34 += 12
    }

    fun save(tags: List<String>) {
        savingState.value = true
        // 特征推荐
        SPUtils.getInstance("preference_time")
            .put("last_preference_feature_time", Long.MAX_VALUE)
        // 频道推荐
        SPUtils.getInstance("preference_time")
            .put("last_preference_recommend_time", Long.MAX_VALUE)

        // update
        val list = arrayListOf<UserInfo.Bean>()
        // Each chosen tag becomes a bean with score 1.
        list.addAll(tags.map { UserInfo.Bean(description = it, score = 1) })
        val userId = IdUtils.getUserIdByBlocked()
        val deviceId = IdUtils.getDeviceId()

        viewModelScope.launch {
            // One analytics event per tag, always with click type "increase".
            tags.map {
                OneTrackAnalytics.track(
                    "app_preference", mapOf("content" to it, "click_type" to "increase")
                )
            }

            // Any request failure is swallowed; savingState is not changed afterwards here.
            runCatching {
                preferenceApi.updatePerType(
                    ReqPutPerType(
                        userId = userId, deviceId = deviceId, preferenceTypeList = list
                    )
                )
            }
        }
    }

}
