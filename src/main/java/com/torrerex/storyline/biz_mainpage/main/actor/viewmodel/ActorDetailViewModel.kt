/*
 * Holds the Compose-observable state of an actor detail screen and drives its loading. loadData
 * fetches the actor info and the first drama page together. requestDramasByActorId re-requests the
 * list, flipping the sort order when asked. loadMoreDramasByActorId appends further pages. The
 * work runs in helper classes that receive this instance and write straight into its public state,
 * mPage and mRepository. Each entry point first refreshes the network flag and returns early when
 * offline or when its own loading flag is already set. Follow changes travel through EventBus, so
 * the instance registers in init and unregisters in onCleared.
 */
package com.torrerex.storyline.biz_mainpage.main.actor.viewmodel

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent

import actor.ActorRepository

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActorDetailViewModel : ViewModel() {
    val TAG = "ActorDetailViewModel"
    /**
     * The helper coroutine classes call the repository through this field rather than holding
     * their own.
     */
    val mRepository = ActorRepository()

    /**
     * Every request reads this when it builds its repository call, so it must be set before
     * loadData or any list request.
     */
    var mActorId: Long = 0L

    //存储演员详情数据
    private val actorInfoState = mutableStateOf<ActorInfo?>(null)
    //视频列表数据
    val videosStateList = mutableStateListOf<RecommendShortVideoVO>()
    //视频列表数
    private val videosCountState = mutableIntStateOf(0)

    /**
     * Backed by Compose state so the screen recomposes on change; every writer replaces the whole
     * object (often via copy) rather than mutating it.
     */
    var actorInfo: ActorInfo?
        get() = actorInfoState.value
        set(value) {
            actorInfoState.value = value
        }

    //视频列表数
    var videosCount: Int
        get() = videosCountState.intValue
        set(value) {
            videosCountState.intValue = value
        }

    //加载演员信息中
    var stateLoadingActorInfo by mutableStateOf(false)

    //加载演员剧中
    var stateLoadingDrama by mutableStateOf(false)

    //没有更多数据状态
    var stateMoreDone by mutableStateOf(false)

    //加载演员的更多剧中
    var stateMoreLoading by mutableStateOf(false)

    //排序状态
    var dramaSortState by mutableIntStateOf(1)

    //检查网络状态
    var isNetworkConnectedState: MutableState<Boolean> = mutableStateOf(NetworkUtils.isConnected())

    //当前加载剧的页
    var mPage = 1

    /**
     * A rendezvous channel: send in followActor suspends until the UI collects toastEvent, and
     * receiveAsFlow hands each message to a single collector.
     */
    private val channel = Channel<ActorEvent>()
    val toastEvent = channel.receiveAsFlow()

    /**
     * Cleared only inside removeAllScrollIdleListener, which runs whenever requestDramasByActorId
     * resets the list without a sort change.
     */
    val exposedPosition = mutableListOf<String>()

    init {
        // Paired with unregister in onCleared; without it updateFollowActor would never receive
        // EventFollowActor posts.
        EventBus.getDefault().register(this)
    }

    // 滚动状态回调，接收自定义逻辑
    private val scrollIdleListeners = mutableListOf<suspend (List<Int>) -> Unit>()
    // 监听器列表的同步锁
    private val lock = Any()
    /**
     * Each listener gets its own coroutine in viewModelScope, so a slow listener neither holds the
     * lock nor delays the others; the lock only guards iteration against concurrent add or remove.
     */
    fun onScrollIdle(exposedList: List<Int>) {
        synchronized(lock) {
            scrollIdleListeners.forEach() {
                viewModelScope.launch(block = ListInvokeCoroutine(it, exposedList))
            }
        }
    }

    /**
     * 添加滚动滚动停止监听与onScrollIdle(exposedList)同步调用
     */
    fun addScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.add(listener)
        }
    }

    fun removeScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.remove(listener)
        }
    }

    fun removeAllScrollIdleListener() {
        synchronized(lock) {
            exposedPosition.clear()
            scrollIdleListeners.clear()
        }
    }

    fun requestDramasByActorId(bySort: Boolean = false) {
        // The flag the UI reads is refreshed before the check, so the offline state shows even
        // though nothing is requested.
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) {
            return
        }
        Log.d(TAG, "requestDramasByActorId")
        if (stateLoadingDrama) {
            return
        }
        if (bySort) {
            // Toggle: 1 becomes 2, and 2 or any other value becomes 1.
            dramaSortState = if (1 == dramaSortState) 2 else 1
        } else {
            videosStateList.clear()
            removeAllScrollIdleListener()
        }
        // bySort is passed on as isRefresh, so only a sort change resets mPage to 1 and replaces
        // the list when results arrive.
        viewModelScope.launch(
            block = LoadDramasCoroutine(
                bySort,
                this@ActorDetailViewModel
            )
        )
    }

    /**
     * The stateMoreLoading guard keeps one load-more in flight; UniqueShortsCollector or
     * MoreLoadErrorHandler clears that flag when the request ends.
     */
    fun loadMoreDramasByActorId() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) {
            return
        }
        Log.d(TAG, "loadMoreDramasByActorId")
        if (stateMoreLoading) {
            return
        }
        viewModelScope.launch {
            stateMoreLoading = true
            // The page is bumped before the request, so the first load-more asks for page 2 after
            // loadData has reset it to 1. A failed request steps it back.
            mRepository.getShortList(mActorId, dramaSortState, ++mPage)
                .catch(MoreLoadErrorHandler(this@ActorDetailViewModel))
                .collect(UniqueShortsCollector(this@ActorDetailViewModel))
        }
    }

    fun loadData() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) {
            return
        }
        if (stateLoadingActorInfo) {
            return
        }
        viewModelScope.launch {
            try {
                stateLoadingActorInfo = true
                // Reset before LoadActorDataCoroutine reads it, so a reload starts from page 1
                // whatever page load-more reached.
                mPage = 1
                // coroutineScope waits for both async children and rethrows their failure here, so
                // the catch logs it and finally always clears the loading flag.
                coroutineScope(LoadActorDataCoroutine(this@ActorDetailViewModel))
            } catch (e: Exception) {
                Log.e(TAG, "loadData: ", e);
            } finally {
                stateLoadingActorInfo = false
            }
        }
    }

    /**
     * Runs on the main thread, so Compose state is written directly; an event for another actor,
     * or one arriving before actorInfo is loaded, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFollowActor(event: EventFollowActor) {
        actorInfo?.let {
            if (it.actorId == event.actorId) {
                actorInfo = it.copy(isFans = event.follow)
            }
        }
    }

    /**
     * Works on the snapshot taken now and changes nothing unless the repository emits a value
     * above zero; failures are swallowed by the empty catch.
     */
    fun followActor() {
        val data = actorInfo ?: return
        viewModelScope.launch {
            val follow = !(data.isFans)
            mRepository.follow(data.actorId ?: 0L, follow)
                .catch {

                }
                .collect {
                    if (it <= 0) return@collect
                    actorInfo = data.copy(isFans = follow)
                    AccountManager.updateFollowCount(follow)
                    // This post also reaches this instance's updateFollowActor, which sets the
                    // same isFans value again.
                    EventBus.getDefault().post(EventFollowActor(data.actorId ?: 0L, follow))
                    channel.send(ActorEvent.ActorStateMessage(if (follow) "关注成功" else "已取消关注"))
                    // 埋点
                    val map = mutableMapOf<String, Any>(
                        "page" to "actor_info", "click_type" to if (follow) "follow" else "unfollow",
                        "actor_name" to (data.name ?: ""), "actor_id" to (data.actorId ?: "")
                    )
                    OneTrackAnalytics.track("actor_follow", map)
                }
        }
    }

    /**
     * Copies each emitted ActorInfo into viewModel.actorInfo, so the last emission wins.
     */
    class ActorInfoCollector(val viewModel: ActorDetailViewModel) :
        FlowCollector<ActorInfo> {
        suspend fun applyActorInfo(actorInfo: ActorInfo) {
            viewModel.actorInfo = actorInfo
        }

        override suspend fun emit(value: ActorInfo) {
            applyActorInfo(value)
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    companion object
}
