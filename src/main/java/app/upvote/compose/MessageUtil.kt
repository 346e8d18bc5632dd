package app.upvote.compose

import androidx.compose.runtime.mutableIntStateOf
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.MessageRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import message.api.MessageApi

/**
 * The counts behind the red dots: unread messages, fetched when a user logs in and cleared when
 * they log out, and the reward progress count that the reward entry clears once tapped.
 */
object MessageUtil {
    /**
     * Lets Java callers use MessageUtil.getInstance() to reach this same object.
     */
    @JvmStatic
    val instance: MessageUtil get() = this

    val messageCount = mutableIntStateOf(0)

    val brimeLinCount = mutableIntStateOf(0)

    /**
     * Main.immediate keeps writes to the Compose counts on the main thread; SupervisorJob stops
     * one failed fetch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun clearProgressCount() {
        brimeLinCount.intValue = 0
    }

    fun registerListener() {
        AccountManager.registerLoginStateChanged(object : AccountManager.OnLoginStateChanged {
            override fun onChanged(userInfo: UserInfo?) {
                // Logging out zeroes the count at once, with no request.
                if (userInfo == null) {
                    messageCount.intValue = 0
                    return
                }
                scope.launch {
                    // A thrown request or a non-200 code leaves the count as it was; a 200 with
                    // null data sets it to 0.
                    runCatching {
                        RetrofitClient.retrofit.create(MessageApi::class.java)
                            .messagesCount(MessageRequestData(userId = userInfo.userId))
                    }.getOrNull()?.takeIf { it.code == 200 }?.let { messageCount.intValue = it.data ?: 0 }
                }
            }
        })
    }
}
