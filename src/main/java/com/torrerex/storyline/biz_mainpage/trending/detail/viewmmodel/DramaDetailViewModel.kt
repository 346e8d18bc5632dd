/*
 * Holds the state of a drama detail screen: a list of recommended short videos, a loading flag,
 * and listeners run when scrolling stops. requestRecommendVideoList clears the list and every
 * scroll-idle listener, then fills the list from DetailRecommendRepository. followActor sends a
 * follow or unfollow request through ActorRepository. On success it posts an EventBus event,
 * updates the account follow count, sends a toast message that screens read from toastEvent, and
 * records an analytics event. The listener list is shared across threads under one lock.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.DetailRecommendRepository
import actor.ActorRepository
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

open class DramaDetailViewModel : ViewModel() {
    val TAG = "DramaDetailModel"

    val mRecommendVideosRepository = DetailRecommendRepository()
    val mActorRepository = ActorRepository()

    val recommendVideosStateList = mutableStateListOf<RecommendShortVideoVO>()

    private val loadingRecommendState = mutableStateOf(false)
    var stateLoadingRecommend: Boolean
        get() = loadingRecommendState.value
        set(value) {
            loadingRecommendState.value = value
        }
    /**
     * Id of the video whose recommendations last loaded with data. It is set only on a non-empty
     * result, so an empty result lets the same id be requested again.
     */
    var lastRecommendOneId = ""

    var functionButtonExposedSet: MutableState<Set<Int>> = mutableStateOf(setOf<Int>())

    /**
     * Cleared together with the listeners in removeAllScrollIdleListener.
     */
    val exposedPosition = mutableListOf<String>()
    private val scrollIdleListeners = mutableListOf<suspend (List<Int>) -> Unit>()
    private val lock = Any()

    /**
     * Rendezvous channel: send in followActor suspends until a toastEvent collector takes the
     * message, and receiveAsFlow hands each message to only one collector.
     */
    private val toastChannel = Channel<ActorEvent>()
    val toastEvent = toastChannel.receiveAsFlow()

    // 添加和移除滚动停止监听器
    fun addScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.add(listener)
        }
    }

    /**
     * Each listener gets its own coroutine, so the lock is held only while launching. A slow
     * listener neither holds the lock nor delays the others.
     */
    fun onScrollIdle(exposedList: List<Int>) {
        synchronized(lock) {
            scrollIdleListeners.forEach {
                viewModelScope.launch {
                    it(exposedList)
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

    fun followActor(actor: ActorInfo, isFollow: Boolean, isRecommend: Boolean?) {
        // No request is made when the actor is already in the wanted state, for example following
        // an actor whose isFans is already true.
        if (actor.isFans == isFollow) {
            return
        }
        val actorId = actor.actorId?.toLong() ?: return
        viewModelScope.launch {
            // The empty catch drops errors from the request, so a failure shows no toast and
            // records no analytics event.
            mActorRepository.follow(actorId, isFollow).catch {
            }.collect {
                // Only a positive result counts as success. Zero or negative values leave every
                // state unchanged.
                if (it > 0) {
                    EventBus.getDefault().post(EventFollowActor(actor.actorId?.toLong() ?: 0L, isFollow))
                    AccountManager.updateFollowCount(isFollow)
                    toastChannel.send(
                        ActorEvent.ActorStateMessage(
                            if (isFollow) {
                                "关注成功"
                            } else {
                                "已取消关注"
                            }
                        )
                    )

                    val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                    OneTrackAnalytics.track(
                        "actor_follow",
                        mutableMapOf<String, Any?>().apply {
                            //推荐位沿用上一页面的 page
                            put("page", if (isRecommend == true) lastPageInfo?.get("page") else "detail")

                            val isFollow = if (isFollow) "follow" else "unfollow"
                            put("click_type", isFollow)
                            put("actor_name", actor.name)
                            put("actor_id", actor.actorId)
                            put("card_id", "content_intro_rec")
                        }
                    )
                }
            }

        }

    }

    /**
     * 获取推荐播放列表
     */
    fun requestRecommendVideoList(videoId: String) {
        Log.d(TAG, "requestRecommendVideoList")
        // Skips while a load is running, or when this video's recommendations are already shown.
        // The same id with an empty list loads again.
        if (stateLoadingRecommend || (lastRecommendOneId == videoId && recommendVideosStateList.isNotEmpty())
        ) {
            return
        }
        // The old list and its exposure listeners are dropped before the new request, so none of
        // them outlive the video they belonged to.
        recommendVideosStateList.clear()
        removeAllScrollIdleListener()
        viewModelScope.launch {
            stateLoadingRecommend = true
            mRecommendVideosRepository.fetchRecommendations(videoId)
                .catch {
                    Log.e(TAG, "requestRecommendVideoList: ", it)
                    // Clearing the flag on failure keeps a failed fetch from blocking every later
                    // request.
                    stateLoadingRecommend = false
                }.collect {
                    // Cleared on each emission, before the empty check, so an empty result also
                    // ends the loading state.
                    stateLoadingRecommend = false
                    if (it.isEmpty()) {
                        Log.w(TAG, "requestRecommendVideoList: no data")
                    } else {
                        lastRecommendOneId = videoId
                        recommendVideosStateList.addAll(it)
                    }
                }
        }
    }

}
