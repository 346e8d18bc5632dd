/*
 * Holds the recommended videos for a drama detail screen and a set of suspend listeners that run
 * when scrolling stops. requestRecommendVideoList clears the old list, the listeners and the
 * exposed positions, then collects the repository flow on viewModelScope. handleRecommendList puts
 * the results into the Compose state list and records which video id they belong to. Together,
 * stateLoadingRecommend and lastRecommendOneId stop duplicate requests.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import repository.RecommendVideosRepository

class DramaDetailModel : ViewModel() {
    val TAG = "DramaDetailModel"
    val mRecommendVideosRepository = RecommendVideosRepository()

    val recommendVideosStateList = mutableStateListOf<RecommendShortVideoVO>()
    var stateLoadingRecommend by mutableStateOf(false)
    var lastRecommendOneId: String = ""
    val exposedPosition = mutableListOf<String>()


    /**
     * Guarded by lock; each listener receives the positions passed to onScrollIdle.
     */
    private val scrollIdleListeners = mutableListOf<suspend (List<Int>) -> Unit>()
    private val lock = Any() // 同步锁，确保线程安全

    fun addScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.add(listener)
        }
    }

    /**
     * Each listener gets its own coroutine, so the lock is held only while launching and a slow
     * listener does not delay the others.
     */
    fun onScrollIdle(exposedList: List<Int>) {
        synchronized(lock) {
            scrollIdleListeners.forEach { listener ->
                viewModelScope.launch {
                    listener(exposedList)
                }
            }
        }
    }


    fun removeAllScrollIdleListener() {
        synchronized(lock) {
            exposedPosition.clear()
            scrollIdleListeners.clear()
        }
    }

    fun removeScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.remove(listener)
        }
    }


    fun requestRecommendVideoList(videoId: String) {
        Log.d(TAG, "requestRecommendVideoList")
        // Returns early while a load is running, or when this id already has data. A repeat call
        // after an empty result goes through, because the list stays empty.
        if (stateLoadingRecommend || (lastRecommendOneId == videoId && recommendVideosStateList.isNotEmpty())) return
        recommendVideosStateList.clear()
        removeAllScrollIdleListener()
        viewModelScope.launch {
            stateLoadingRecommend = true
            // On error the flag is reset so a later call can retry, and the list stays empty.
            mRecommendVideosRepository.fetchRecommendVideos(videoId).catch { e ->
                Log.e(TAG, "requestRecommendVideoList: ", e)
                stateLoadingRecommend = false
            }.collect { value ->
                handleRecommendList(value, videoId)
            }
        }
    }

    private suspend fun handleRecommendList(value: List<RecommendShortVideoVO>, videoId: String) {
        // Reset on every emission, including empty ones.
        stateLoadingRecommend = false
        if (value.isEmpty()) {
            Log.w(TAG, "requestRecommendVideoList: no data")
            return
        }
        // The id is recorded only when data arrived, so an empty result never blocks a new request
        // for the same video.
        lastRecommendOneId = videoId
        recommendVideosStateList.addAll(value)
    }

}
