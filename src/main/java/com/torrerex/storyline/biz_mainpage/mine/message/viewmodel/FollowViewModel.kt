package com.torrerex.storyline.biz_mainpage.mine.message.viewmodel

import account.remote.UserApi
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.base_data.main.entity.UserReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.launch
import page.MessageListPage

/** New followers, each with a follow-back button. */
class FollowViewModel : MessageListPage("follow", "关注", 4) {

    /** Changes when a follow state does, so the buttons read it again. */
    var refreshState by mutableIntStateOf(0)

    fun followUser(item: MessageEntity, follow: Boolean) {
        // Without a source user, or below without a signed-in user, no request is sent.
        val target = item.sourceUserId ?: return
        viewModelScope.launch {
            val userId = AccountManager.getUserInfo()?.userId ?: return@launch
            val response = runCatching { RetrofitClient.retrofit.create(UserApi::class.java).followUser(UserReqData(userId, target, follow)) }.getOrNull()
            // Only code 200 changes local state; a thrown call becomes null and leaves the item as
            // it was.
            if (response?.code == 200) {
                // As on the stranger page: following adds one to the status, unfollowing takes one.
                item.followStatus = (item.followStatus ?: 1) + if (follow) 1 else -1
                AccountManager.updateFollowCount(follow)
                // Bumped after followStatus changes, so readers see the new value.
                refreshState++
            }
        }
    }
}
