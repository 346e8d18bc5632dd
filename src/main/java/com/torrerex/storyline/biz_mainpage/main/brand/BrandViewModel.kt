/*
 * Backs a brand page: it loads a brand's details and its first page of dramas, pages further
 * dramas, toggles following, and hands scroll-idle exposure lists to registered suspend listeners.
 * Loading and paging share mPage and the Compose state flags, so the screen recomposes as they
 * change. Follow changes are broadcast over EventBus and applied back to every registered instance
 * showing the same brand. Registration happens at construction and is undone in onCleared.
 */
package com.torrerex.storyline.biz_mainpage.main.brand

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import brand.BrandRepository

import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.storyline.base_data.main.entity.BrandDetailInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each instance registers itself with EventBus as soon as it is created.
 */
public class BrandViewModel : ViewModel() {

    // 品牌id
    public var mCpId: Long = 0

    // 日志标签
    public val TAG: String = "BrandViewModel"

    // repository
    private val repository = BrandRepository()

    // 品牌信息
    public var brandInfo: BrandDetailInfo? by mutableStateOf(null)

    // 剧集列表
    public val dramasStateList: SnapshotStateList<RecommendShortVideoVO> = mutableStateListOf()

    // 网络连接状态
    public var isNetworkConnectedState: MutableState<Boolean> = mutableStateOf(NetworkUtils.isConnected())

    // 刷新数据状态
    public var stateLoadingBrandInfo: Boolean by mutableStateOf(false)

    // 正在执行更多数据状态
    public var stateMoreLoading: Boolean by mutableStateOf(false)

    // 当前请求页数
    public var mPage: Int = 1

    // 暂时没有更多数据标识
    public var stateMoreDone: Boolean by mutableStateOf(false)

    // toast事件
    private val toastChannel = Channel<ActorEvent>()
    /**
     * The channel has no buffer, so send suspends until a collector takes the event, and each
     * event reaches only one collector.
     */
    public val toastEvent: Flow<ActorEvent> = toastChannel.receiveAsFlow()

    /**
     * It is only cleared, together with the listeners, in removeAllScrollIdleListener.
     */
    public val exposedPosition: MutableList<String> = mutableListOf()

    // 滚动空闲监听器
    private val scrollIdleListeners: ArrayList<suspend (List<Int>) -> Unit> = arrayListOf()

    /**
     * Guards scrollIdleListeners so that adding, removing and iterating never overlap.
     */
    private val lock: Any = Any()

    init {
        EventBus.getDefault().register(this) // 注册关注事件
    }

    /**
     * 添加监听滚动空闲监听器。
     * @param listener`suspend (List<Int>) -> Unit`
     */
    public fun addScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.add(listener)
        }
    }

    /**
     * 关注品牌。
     * @param follow Boolean类型
     */
    public fun followBrand(follow: Boolean) {
        // Captures a snapshot of brandInfo; the result is copied from this snapshot, not from
        // whatever is current when the response arrives.
        val brandInfo = this.brandInfo ?: return
        val cpId = brandInfo.cpId ?: return
        viewModelScope.launch {
            repository
                .followBrand(cpId, follow)
                .catch {
                    Log.e(TAG, "followBrand: ", it)
                }
                .collect {
                    // This runs before the EventBus post, so when this instance receives its own
                    // event, onFollowBrandEvent finds followed already equal and changes nothing.
                    this@BrandViewModel.brandInfo = brandInfo.copy(followed = it)
                    toastChannel.send(
                        ActorEvent.ActorStateMessage(
                            if (it) "关注成功" else "已取消关注"
                        )
                    )

                    //发送品牌关注事件
                    EventBus.getDefault().post(EventFollowBrand(cpId, it))
                }
        }
    }

    /**
     * 关注状态文本。
     * @return String类型。
     */
    public fun followStatusToText(): String {
        return if (isFollowed()) "已关注" else "关注"
    }

    /**
     * 是否已关注。
     * @return Boolean类型。
     */
    public fun isFollowed(): Boolean {
        return brandInfo?.followed == true
    }

    /**
     * 加载品牌信息。
     */
    public fun loadData() {
        // Connectivity is re-checked on every call, so the state also updates when the load is
        // skipped.
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value) return
        if (stateLoadingBrandInfo) return
        viewModelScope.launch {
            stateLoadingBrandInfo = true // 更新状态：开始加载

            // A refresh always restarts paging, e.g. page 4 goes back to 1, and the list is
            // replaced rather than appended.
            mPage = 1

            try {
                repository
                    .brandDetail(mCpId, mPage, 30)
                    .collect {
                        brandInfo = it

                        // A null dramas field yields an empty list, which clears the shown dramas.
                        val dd = if (it.dramas == null) listOf() else it.dramas ?: listOf()

                        dramasStateList.clear()
                        dramasStateList.addAll(dd)

                        // Only an explicit false ends paging; a null hasMore leaves more loading
                        // allowed.
                        stateMoreDone = it.hasMore == false
                    }
            } catch (e: Exception) {
                Log.e(TAG, "loadData: ", e)
            } finally {
                // Resetting in finally lets later refreshes run even after an exception.
                stateLoadingBrandInfo = false
            }
        }
    }

    /**
     * 加载更多的剧集。
     */
    public fun loadMoreDramas() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()

        if (!isNetworkConnectedState.value) return
        // 避免重复执行
        if (stateMoreLoading || stateMoreDone) return
        viewModelScope.launch {
            // The page is advanced before the request. For example, 1 becomes 2, and if the
            // request fails the catch below restores it to 1.
            mPage += 1

            // 更新状态：开始加载
            stateMoreLoading = true

            repository
                .brandDetail(mCpId, mPage, 30)
                .catch {
                    Log.e(TAG, "loadMoreDramas: ", it)
                    mPage -= 1
                    // On failure the flag is cleared here, so a retry is not blocked.
                    stateMoreLoading = false
                }
                .collect(BrandDetailCollector(this@BrandViewModel))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Balances the registration made in init.
        EventBus.getDefault().unregister(this)
        removeAllScrollIdleListener()
    }

    //关注事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowBrandEvent(event: EventFollowBrand) {
        val brandInfo = this.brandInfo ?: return
        // Only the matching brand whose follow state actually differs is updated, so repeated
        // events cause no recomposition.
        if (brandInfo.cpId == event.cpId && brandInfo.followed != event.follow) {
            this.brandInfo = brandInfo.copy(followed = event.follow)
        }
    }

    /**
     * 通知滚动空闲监听器。
     */
    public fun onScrollIdle(exposedList: List<Int>) {
        synchronized(lock) {
            // Runs one coroutine per listener, each with the same list. The lock is held only
            // while they are launched, not while they run.
            scrollIdleListeners.onEach {
                viewModelScope.launch(block = ListSuspendAction(it, exposedList))
            }
        }
    }

    /**
     * 移除所有的滚动空闲监听器。
     */
    public fun removeAllScrollIdleListener() {
        synchronized(lock) {
            // Clears the exposure record as well as the listeners.
            exposedPosition.clear()
            scrollIdleListeners.clear()
        }
    }

    /**
     * 移除指定的滚动空闲监听器。
     */
    public fun removeScrollIdleListener(listener: suspend (List<Int>) -> Unit) {
        synchronized(lock) {
            scrollIdleListeners.remove(listener)
        }
    }

    public companion object
}
