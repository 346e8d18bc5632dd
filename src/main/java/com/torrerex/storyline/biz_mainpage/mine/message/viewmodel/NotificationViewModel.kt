package com.torrerex.storyline.biz_mainpage.mine.message.viewmodel

import androidx.lifecycle.viewModelScope
import app.upvote.compose.MessageUtil
import kotlinx.coroutines.launch
import page.MessageListPage

/** Notices from the app; read all at once. */
class NotificationViewModel : MessageListPage("notice", "通知", 3) {

    /** Marks every message of [type] read on the server and takes them off the counts. */
    fun clearWholePageUnread(type: Int) {
        // Takes this tab's count out of the total, never below 0: total 3 and tab 5 gives 0.
        MessageUtil.messageCount.intValue = (MessageUtil.messageCount.intValue - unreadCount.intValue).coerceAtLeast(0)
        unreadCount.intValue = 0
        items.forEach { it.status = 1 }
        // Local state is cleared first; a failed call is ignored.
        viewModelScope.launch { runCatching { api.clearUnReadMsg(request().copy(type = type)) } }
    }
}
