package com.torrerex.storyline.biz_mainpage.mine.message.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.upvote.compose.MessageUtil
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.MessageRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.launch
import message.api.MessageApi
import page.MessageListPage

/** The message page over its tabs: loads each and keeps their unread counts (drama/msg/unreadV2). */
class MessageViewModel(private val pages: List<MessageListPage>) : ViewModel() {

    /**
     * Loads every tab, then asks for the counts.
     */
    fun init() {
        pages.forEach { it.loadData() }
        refreshUnread()
    }

    /** Each tab's unread count under "type<its type>", and the total behind the Mine tab's dot. */
    fun refreshUnread() {
        viewModelScope.launch {
            val request = MessageRequestData(userId = AccountManager.getUserInfo()?.userId)
            val counts = runCatching { RetrofitClient.retrofit.create(MessageApi::class.java).messagesCountV2(request) }
                .getOrNull()?.takeIf { it.code == 200 }?.data ?: return@launch
            // A tab of type 4 reads "type4"; a missing key, like a missing total below, gives 0.
            pages.forEach { it.unreadCount.intValue = counts["type${it.type}"] ?: 0 }
            MessageUtil.messageCount.intValue = counts["total"] ?: 0
        }
    }
}
