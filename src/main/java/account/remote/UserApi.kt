/*
 * Declares the user endpoints that UserRemoteSource calls through Retrofit. Each is a suspend POST
 * that sends its request object as the body and returns an ApiResponse whose data holds the
 * profile, the public collection list or an Int from the follow call.
 */
package account.remote

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.base_data.main.entity.UserPublicCollectReqData
import com.torrerex.storyline.base_data.main.entity.UserReqData
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {

    /**
     * 获取用户profile
     */
    @POST("drama/user/getProfile")
    suspend fun getStrangerProfile(@Body req: UserReqData): ApiResponse<UserInfo>

    /**
     * 获取公开收藏列表
     */
    @POST("drama/collect/list/public")
    suspend fun getPublicCollectList(@Body req: UserPublicCollectReqData): ApiResponse<List<CollectRespData>>

    /**
     * 用户关注
     */
    @POST("drama/user/follow")
    suspend fun followUser(@Body req: UserReqData): ApiResponse<Int>
}
