/*
 * Handles the result of a follow or unfollow request. Positive results show a toast, send a
 * tracking event, update the shown user's follower count and status and the account's follow
 * count, then post an EventBus notice. Other results do nothing.
 */
package com.torrerex.storyline.biz_mainpage.main.stranger.viewmodel

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import kotlinx.coroutines.flow.FlowCollector
import org.greenrobot.eventbus.EventBus

class FollowResultCollector(
    private val model: StrangerViewModel,
    private val follow: Boolean,
    private val info: UserInfo,
) : FlowCollector<Int> {
    /**
     * Following adds one to fansCount and followStatus, and unfollowing subtracts one. Status 3
     * becomes 4 and 4 becomes 3, which matches the statuses isFollow counts as followed. A null
     * fansCount counts as 0.
     */
    override suspend fun emit(value: Int) {
        if (value <= 0) {
            return
        }
        // The toast channel is unbuffered, so this waits until something collects toastEvent, and
        // every later step waits with it.
        model.toastChannel.send(ActorEvent.ActorStateMessage(if (follow) "关注成功" else "已取消关注"))
        //关注埋点
        with(OneTrackAnalytics) {
            val position = lastPageInfo()
            // click_type is taken from the status before the change, so it reflects the state that
            // was clicked.
            track(
                "content_item_follow", mutableMapOf(
                    "page" to position?.get("page"),
                    "from_page" to position?.get("from_page"),
                    "click_type" to when(info.followStatus){
                        3 -> "refollow"
                        2,4 -> "unfollow"
                        else -> "follow"
                    }
                )
            )
        }
        //更新界面上的UserInfo
        model.strangerInfo = info.copy(
            fansCount = if (follow) (info.fansCount ?: 0) + 1 else (info.fansCount ?: 0) - 1,
            followStatus = if (follow) (info.followStatus!! + 1) else (info.followStatus!!-1),
        )
        //更新关注数并发送关注事件
        AccountManager.updateFollowCount(follow)
        EventBus.getDefault().post(EventFollowActor(info.userId ?: 0, follow))
    }
}
