/*
 * Loads ad-placement recommendations for a short video into Compose state, which is a loading flag
 * plus a list filled by a coroutine collecting a repository flow in viewModelScope.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import app.repository.StoryRepository

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class AdvertisingPlacementViewModel: ViewModel() {

    private val repository = StoryRepository()

    /**
     * Set true when a request begins and false when the flow emits or fails.
     */
    var stateLoading by mutableStateOf(false)

    /**
     * 推荐的短视频
     */
    val stateRecommendList = mutableStateListOf<ShortVideoVO>()

    /**
     * 根据短视频的oneId获取对应的广告推荐
     */
    fun getRecommend(oneId: String) {
        stateLoading = true
        viewModelScope.launch {
            // Results are appended without clearing, and deduplication only applies within one
            // emission, so two emissions of six items leave twelve in the list.
            repository.requestAdvertisingPlacement(oneId)
                .catch { stateLoading = false }
                .collect {
                    // 对相同的短视频id进行去重，最多显示6个
                    stateRecommendList.addAll(it.distinctBy { shortVideoVO ->
                        shortVideoVO.oneId
                    }.take(6))
                    stateLoading = false
                }
        }
    }

}
