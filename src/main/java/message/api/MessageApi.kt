/*
 * Retrofit endpoints for the message centre, each a suspending POST that takes a
 * MessageRequestData body: the message list, marking messages read, clearing unread messages, the
 * unread count and a count per category. Callers must run them in a coroutine, and each
 * ApiResponse carries a message list, an Int result or an UnReadMessageCount.
 */
package message.api

import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.base_data.main.entity.MessageRequestData
import com.torrerex.storyline.base_data.main.entity.UnReadMessageCount
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface MessageApi {
    //消息列表
    @POST("/drama/msg/list")
    suspend fun getMsgList(@Body requestBody: MessageRequestData): ApiResponse<List<MessageEntity>>

    //消息阅读状态
    @POST("/drama/msg/read")
    suspend fun readMsg(@Body requestBody: MessageRequestData): ApiResponse<Int>

    //消息清空状态
    @POST("/drama/msg/clear")
    suspend fun clearUnReadMsg(@Body requestBody: MessageRequestData): ApiResponse<Int>

    //消息未读状态数量
    @POST("drama/msg/unread")
    suspend fun messagesCount(@Body requestBody: MessageRequestData): ApiResponse<Int>

    //消息分类数量
    @POST("drama/msg/unreadV2")
    suspend fun messagesCountV2(@Body requestBody: MessageRequestData): ApiResponse<UnReadMessageCount>
}
