/*
 * Declares the Retrofit endpoints behind the home area: index and tab configuration, new and
 * recommended dramas, community home data, new short videos, bullet comments for a drama, and
 * session creation. Every method suspends and returns a nullable response. Most send a JSON body,
 * while the GET calls and session creation pass query parameters, with osType defaulting to "1".
 * The bullet-list path begins with a slash, so Retrofit resolves it from the host root rather than
 * beneath any base URL path.
 */
package drama.main.api

import com.torrerex.storyline.base_data.main.entity.HomePageV2VO
import com.torrerex.storyline.base_data.main.entity.HomeV2ReqData
import com.torrerex.storyline.base_data.main.entity.IndexData
import com.torrerex.storyline.base_data.main.entity.NewDramaData
import com.torrerex.storyline.base_data.main.entity.NewDramaReqData
import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import com.torrerex.storyline.base_data.main.entity.RecommendRespData
import com.torrerex.storyline.base_data.main.entity.ReqMainTabData
import com.torrerex.storyline.base_data.main.entity.SessionCreateResp
import com.torrerex.storyline.base_data.main.entity.TabReqData
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.net.ApiResponseTabContent
import com.torrerex.storyline.base_data.video.entity.BulletComment
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, so each call needs a coroutine and
 * must treat null as a missing body.
 */
interface MainApi {
    /**
     * The index call posts the main-tab request data and wraps the decoded index data in the
     * shared ApiResponse envelope.
     */
    @POST("drama/config/indexV2")
    suspend fun indexV2(@Body data: ReqMainTabData): ApiResponse<IndexData>?

    @POST("drama/home/tab")
    suspend fun tab(@Body data: TabReqData): ApiResponseTabContent?

    /**
     * 最新追剧
     */
    @POST("drama/pl/new/recommend/list")
    suspend fun newDramas(@Body body: NewDramaReqData): ApiResponse<NewDramaData>?

    /**
     * 推荐
     */
    @POST("drama/home/recommend")
    suspend fun recommend(@Body page: RecommendReqData): ApiResponse<RecommendRespData>?

    /**
     * 创建会话
     */
    @POST("drama/session/create")
    suspend fun sessionCreate(
        @Query("encryptedClientPublicKey") encryptedKey: String,
        @Query("nonce") nonce: String,
        @Query("timestamp") timestamp: Long,
        @Query("deviceId") deviceId: String,
        @Query("deviceName") deviceName: String,
        @Query("osType") osType: String = "1"
    ): ApiResponse<SessionCreateResp>?

    @POST("drama/home/communityV2")
    suspend fun homeV2(@Body data: HomeV2ReqData): ApiResponse<HomePageV2VO>?

    @GET("drama/home/newShortVideos")
    suspend fun new(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResponse<List<ShortVideoVO>>?

    /**
     * 获取剧集的评论气泡列表
     */
    @GET("/drama/comment/getBulletList")
    suspend fun getBulletList(@Query("oneId") oneId: String): ApiResponse<List<BulletComment>>?
}
