/*
 * Handles each Int emitted by a follow or unfollow request. Only the value 1 is acted on: it sets
 * the item's follow state, updates the account follow count, posts an event, sends a toast message
 * and tracks an analytics event.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class FollowStateCollector(
    private val viewModel: FollowActorsViewModel,
    private val follow: Boolean,
    private val item: FollowerItem
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        handleFollowResult(value)
    }

    private suspend fun handleFollowResult(state: Int) {
        // Any other value leaves the state, the counters and the analytics untouched.
        if (state != 1) return
        
        // This write is launched on the view model's scope and not awaited, so it may land after
        // the steps below have run.
        viewModel.viewModelScope.launch {
            item.isFollowState.value = follow
        }
        AccountManager.updateFollowCount(follow)
        EventBus.getDefault().post(EventFollowActor(item.userId, follow))
        
        val msg = if (follow) "关注成功" else "已取消关注"
        viewModel.toastChannel.send(ActorEvent.ActorStateMessage(msg))

        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        // With follow true, type 1 gives follow and any other type gives refollow; with follow
        // false it is always unfollow.
        val clickType = if (follow) {
            if (viewModel.type == 1) "follow" else "refollow"
        } else {
            "unfollow"
        }
        // Page fields are null when there is no last page info.
        val params =
            mutableMapOf<String, Any?>(
                "page" to lastPageInfo?.get("page"),
                "from_page" to lastPageInfo?.get("from_page"),
                "click_type" to clickType,
            )
        OneTrackAnalytics.track("content_item_follow", params)
    }
}
