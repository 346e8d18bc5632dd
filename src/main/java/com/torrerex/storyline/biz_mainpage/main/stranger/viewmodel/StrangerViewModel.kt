/*
 * Holds a stranger's profile page as Compose state: the user info, their public collections paged
 * by mPage, loading flags and a network flag. Requests run in viewModelScope, and collector
 * classes write the results back into this model. One-off toasts travel through toastChannel.
 * Scroll-idle listeners live in a lock-guarded list.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import android.util.Log
import account.remote.UserRemoteSource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class StrangerViewModel : ViewModel() {
    val TAG = "StrangerViewModel"
    internal val userRemoteSource = UserRemoteSource()

    var strangerInfo by mutableStateOf<UserInfo?>(null)
    val videosStateList = mutableStateListOf<CollectRespData>()

    var stateLoadingStrangerInfo by mutableStateOf(false)
    var stateLoadingDrama by mutableStateOf(false)
    var stateMoreLoading by mutableStateOf(false)
    var stateMoreDone by mutableStateOf(false)
    var isNetworkConnectedState = mutableStateOf(NetworkUtils.isConnected())

    //加载剧集时使用的内部变量
    var mPage = 1

    /**
     * This is a rendezvous channel: send suspends until the screen collects toastEvent, and each
     * event reaches only one collector.
     */
    val toastChannel = Channel<ActorEvent>()
    val toastEvent = toastChannel.receiveAsFlow()

    private val exposedPositionList = mutableListOf<String>()
    val exposedPosition: List<String> get() = exposedPositionList //列表可见剧集
    /**
     * All access goes through lock, so iterating in onScrollIdle never overlaps an add or remove.
     */
    private val scrollIdleListeners = mutableListOf<suspend (List<Int>) -> Unit>()
    private val lock = Any()

    var mStrangerId: Long = 0
    var isOwn: Boolean = false


    companion object

    fun addScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) { scrollIdleListeners.add(listener) }
    }

    fun followStatusToText(): String {
        return when (strangerInfo?.followStatus) {
            2, 4 -> {
                "已关注"
            }

            3 -> {
                "回关"
            }

            else -> {
                "关注"
            }
        }
    }

    /**
     * 关注点击
     */
    fun followUser() {
        val temp = strangerInfo ?: return
        viewModelScope.launch {
            // Statuses 2 and 4 mean followed, so those are unfollowed, and any other status, null
            // included, is followed.
            val isFollow = !isFollow()
            // Request errors are swallowed, so a failed follow shows no toast and changes no
            // state.
            userRemoteSource.followUser(temp.userId ?: 0, isFollow)
                .catch { } //忽略关注请求异常
                .collect(FollowResultCollector(this@StrangerViewModel, isFollow, temp))
        }
    }

    fun isFollow(): Boolean {
        return strangerInfo?.followStatus == 2 || strangerInfo?.followStatus == 4
    }

    /**
     * 加载用户信息
     */
    fun loadData() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) {
            return
        }
        // Skips a second load while one is running; finally clears the flag even when loading
        // fails.
        if (stateLoadingStrangerInfo) {
            return
        }
        viewModelScope.launch {
            stateLoadingStrangerInfo = true
            // Resetting to 1 makes the next loadMoreCollections ask for page 2.
            mPage = 1
            try {
                // coroutineScope returns only after every child started inside it finishes, so the
                // flag stays true for the whole load.
                coroutineScope(LoadStrangerDataCoroutine(this@StrangerViewModel))
            } catch (e: Exception) {
                Log.e(TAG, "loadData: ", e)
            } finally {
                stateLoadingStrangerInfo = false
            }
        }
    }

    //更多查看
    fun loadMoreCollections() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) {
            return
        }
        // VideosCollector sets stateMoreDone once a page brings fewer than 20 items.
        if (stateMoreLoading || stateMoreDone) {
            return
        }
        viewModelScope.launch {
            mPage++
            stateMoreLoading = true
            userRemoteSource.getPublicCollects(mStrangerId, mPage)
                .catch {
                    // Rolls the page back before rethrowing to LoadMoreErrorHandler, so a retry
                    // asks for the same page. For example, a failure on page 3 leaves mPage at 2,
                    // and the next call asks for 3 again.
                    mPage--
                    throw it
                }
                .catch(LoadMoreErrorHandler(this@StrangerViewModel))
                .collect(LoadMoreCollector(this@StrangerViewModel))
        }
    }

    override fun onCleared() {
        super.onCleared()
        removeAllScrollIdleListener()
    }

    fun onScrollIdle(exposedList: List<Int>) {
        synchronized(lock) {
            scrollIdleListeners.forEach {
                // The lock is held only while launching, not while the listeners run.
                viewModelScope.launch(block = ListActionCoroutine(it, exposedList))
            }
        }
    }

    fun removeAllScrollIdleListener() {
        synchronized(lock) {
            exposedPositionList.clear()
            scrollIdleListeners.clear()
        }
    }

    /**
     * Removal matches by equality, which for lambdas means the same instance passed to
     * addScrollIdleListener.
     */
    fun removeScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.remove(listener)
        }
    }

}
