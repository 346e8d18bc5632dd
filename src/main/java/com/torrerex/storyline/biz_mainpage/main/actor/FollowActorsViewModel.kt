/*
 * Keeps a paged list of follower items as Compose state and loads it from ActorRepository, either
 * as a fresh first page or as the next page appended on demand. The value set by initType picks
 * which list is loaded, so initType should run before any request. Follow toggles go to one of two
 * repository calls depending on the item's userType. Successful actor follows are broadcast on
 * EventBus, and this instance listens for them too, so every registered list keeps its follow
 * flags in sync. Registration happens in init and ends in onCleared.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import actor.ActorRepository
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowActorsViewModel : ViewModel() {

    val items = mutableStateListOf<FollowerItem>()
    val isLoading = mutableStateOf(false)
    /**
     * While this or stateMoreLoading is true, loadMoreData returns without requesting anything.
     */
    var stateMoreDone by mutableStateOf(false)
    var stateMoreLoading by mutableStateOf(false)
    var isNetworkConnectedState = mutableStateOf(NetworkUtils.isConnected())
    /**
     * A default Channel has no buffer, so send in followActor suspends until a collector of
     * toastEvent takes the event. receiveAsFlow hands each event to only one collector.
     */
    internal val toastChannel = Channel<ActorEvent>()
    val toastEvent = toastChannel.receiveAsFlow()

    val mRepository = ActorRepository()
    val pageSize = 20
    /**
     * Starts at 1. requestFollowActors resets it to 1, and loadMoreData adds one per call.
     */
    var mPage = 1
    /**
     * -1 means no type has been set. Type 1 loads followers, and every other value, including -1,
     * loads fans.
     */
    var type = -1

    init {
        EventBus.getDefault().register(this)
    }

    fun requestFollowActors() {
        //无网络时直接返回
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) {
            return
        }
        viewModelScope.launch {
            mPage = 1
            isLoading.value = true
            val f = when (type) {
                1 -> mRepository.getFollowers(mPage)
                else -> mRepository.getFans(mPage)
            }
            f.catch { RequestFollowActorsErrorHandler(this@FollowActorsViewModel).handle(this, it) }
                .collect(RequestFollowActorsCollector(this@FollowActorsViewModel))
        }

    }


    private fun followActor(item: FollowerItem, follow: Boolean) {
        viewModelScope.launch {
            mRepository.follow(item.userId, follow)
                .catch {
                    // errors are ignored
                }.collect {
                    // Only result 1 counts as success. Any other value is dropped without
                    // feedback.
                    when (it) {
                        1 -> {
                            viewModelScope.launch { item.isFollowState.value = follow }
                            AccountManager.updateFollowCount(follow)
                            // This instance is also subscribed, so updateFollowActor receives the
                            // event too. Its equality check skips the write if the flag already
                            // matches.
                            EventBus.getDefault().post(EventFollowActor(item.userId, follow))
                            toastChannel.send(ActorEvent.ActorStateMessage(if (follow) "关注成功" else "已取消关注"))
                            // If there is no last page info, the "page" entry is null.
                            val page = OneTrackAnalytics.lastPageInfo()
                            OneTrackAnalytics.track("actor_follow",
                                mutableMapOf(
                                    "page" to page?.get("page"),
                                    "click_type" to if (follow) "follow" else "unfollow",
                                    "actor_name" to (item.userName ?: ""),
                                    "actor_id" to item.userId
                                )
                            )
                        }
                    }
                }
        }
    }

    private fun followUser(item: FollowerItem, follow: Boolean) {
        viewModelScope.launch {
            mRepository.followUser(item.userId, follow)
                .catch {
                    // errors are ignored
                }.collect(FollowStateCollector(this@FollowActorsViewModel, follow, item))
        }
    }

    fun follow(item: FollowerItem, follow: Boolean) {
        // A userType of 0 goes to followUser. Any other value, or null, goes to followActor.
        item.userType?.let {
            if (it == 0) {
                followUser(item, follow)
            } else {
                followActor(item, follow)
            }
        } ?: followActor(item, follow)
    }

    fun loadMoreData() {
        if (stateMoreLoading || stateMoreDone) {
            return
        }
        stateMoreLoading = true

        viewModelScope.launch {
            // The page advances before the request; LoadMoreErrorHandler rolls it back on failure.
            mPage += 1
            val f = when (type) {
                1 -> mRepository.getFollowers(mPage)
                else -> mRepository.getFans(mPage)
            }
            f.catch { LoadMoreErrorHandler(this@FollowActorsViewModel).handle(this, it) }
                .collect(LoadMoreCollector(this@FollowActorsViewModel))
        }
    }

    fun initType(type: Int) {
        // Only a positive type is locked. For example, after initType(1), initType(2) throws, but
        // after initType(0) the type can still be changed.
        if (this.type > 0) {
            throw RuntimeException("type 不能改变 重新创建个viewmodel去")
        }
        this.type = type
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFollowActor(event: EventFollowActor) {
        // Finds the index of the first item whose userId matches the event. return@loop leaves
        // run, which ends forEachIndexed at the first match.
        var pos = -1
        run loop@{
            items.forEachIndexed { index, followerItem ->
                if (followerItem.userId == event.actorId) {
                    pos = index
                    return@loop
                }

            }

        }
        if (pos != -1) {
            val followerItem = items[pos]
            // The write happens only when the value differs, so an unchanged flag does not trigger
            // a recomposition.
            if (followerItem.isFollowState.value != event.follow) {
                followerItem.isFollowState.value = event.follow

            }

        }

    }


}
