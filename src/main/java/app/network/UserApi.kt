/*
 * Declares the Retrofit endpoints for reading and writing a user's preference types. Both POST a
 * JSON body and suspend, so they must be called from a coroutine.
 */
package app.network

import com.torrerex.storyline.base_data.account.entity.ReqPerType
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.net.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit generates the implementation, and callers must handle a null result.
 */
interface UserApi {
    /**
     * 拉取偏好类型
     */
    @POST("drama/user/getPerType")
    suspend fun getPerType(
        @Body data: ReqPerType
    ): ApiResponse<UserInfo>?

    /**
     * 更新偏好类型
     */
    @POST("drama/user/updatePerType")
    suspend fun updatePerType(
        @Body data: ReqPutPerType
    ): ApiResponse<Int>?
}
