package page

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.upvote.compose.MessageUtil
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.base_data.main.entity.MessageRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.launch
import message.api.MessageApi

/**
 * One tab of the message page: the messages of one [type] (drama/msg/list), paged, with the tab's
 * unread count; [key] is the tab's name in MessageActivity's "tab" extra.
 */
abstract class MessageListPage(val key: String, val title: String, val type: Int) : ViewModel() {

    val items = mutableStateListOf<MessageEntity>()
    val isLoading = mutableStateOf(false)
    val isNetworkConnectedState = mutableStateOf(true)
    var stateMoreDone by mutableStateOf(false)
    var stateMoreLoading by mutableStateOf(false)

    /** Unread messages of this tab, for its red dot. */
    val unreadCount = mutableIntStateOf(0)

    private var page = 1
    private val pageSize = 20

    protected val api: MessageApi get() = RetrofitClient.retrofit.create(MessageApi::class.java)

    protected suspend fun request(id: String? = null, page: Int? = null) =
        MessageRequestData(AccountManager.getUserInfo()?.userId, id, type, page, if (page != null) pageSize else null)

    /** Reloads from the first page. */
    fun loadData() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value || isLoading.value) return
        isLoading.value = true
        viewModelScope.launch {
            runCatching { api.getMsgList(request(page = 1)) }.getOrNull()?.takeIf { it.code == 200 }?.let {
                val list = it.data.orEmpty()
                page = 1
                items.clear()
                items.addAll(list)
                stateMoreDone = list.size < pageSize
            }
            isLoading.value = false
        }
    }

    fun loadMoreData() {
        if (stateMoreLoading || stateMoreDone || isLoading.value) return
        stateMoreLoading = true
        viewModelScope.launch {
            runCatching { api.getMsgList(request(page = page + 1)) }.getOrNull()?.takeIf { it.code == 200 }?.let {
                val list = it.data.orEmpty()
                page++
                items.addAll(list)
                stateMoreDone = list.size < pageSize
            }
            stateMoreLoading = false
        }
    }

    /** An unread message that has been seen: read on the server, one less on the counts. */
    fun markAsRead(item: MessageEntity) {
        if (item.status != 0) return
        item.status = 1
        unreadCount.intValue = (unreadCount.intValue - 1).coerceAtLeast(0)
        MessageUtil.messageCount.intValue = (MessageUtil.messageCount.intValue - 1).coerceAtLeast(0)
        viewModelScope.launch { runCatching { api.readMsg(request(id = item.id)) } }
    }
}
