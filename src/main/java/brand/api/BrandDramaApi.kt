/*
 * Declares a Retrofit interface for brand endpoints. Each suspend function POSTs its request
 * object as the body to a fixed path and returns the server's ApiResponse wrapper. The
 * followed-dramas list and the brand list share one request type, while follow and the follow
 * check return a Boolean payload.
 */
package brand.api

import com.torrerex.storyline.base_data.main.entity.BrandCheckReqData
import com.torrerex.storyline.base_data.main.entity.BrandDetailInfo
import com.torrerex.storyline.base_data.main.entity.BrandDetailReqData
import com.torrerex.storyline.base_data.main.entity.BrandDramasReqData
import com.torrerex.storyline.base_data.main.entity.BrandDramasRespData
import com.torrerex.storyline.base_data.main.entity.BrandFollowReqData
import com.torrerex.storyline.base_data.main.entity.BrandList
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime, and callers must invoke these functions from a
 * coroutine because every one is suspend.
 */
interface BrandDramaApi {

    /**
     * 品牌剧列表
     */
    @POST("/drama/brand/follow/dramas")
    suspend fun followBrandDramas(@Body data: BrandDramasReqData) : ApiResponse<BrandDramasRespData>

    /**
     * 关注品牌剧
     */
    @POST("/drama/brand/follow")
    suspend fun follow(@Body data: BrandFollowReqData): ApiResponse<Boolean>

    /**
     * 查看品牌剧是否关注
     */
    @POST("/drama/brand/check")
    suspend fun checkFollow(@Body data: BrandCheckReqData): ApiResponse<Boolean>

    /**
     * 品牌商列表
     */
    @POST("/drama/brand/follow/list")
    suspend fun brandList(@Body data: BrandDramasReqData): ApiResponse<BrandList>

    /**
     * 品牌商信息
     */
    @POST("/drama/brand/detail")
    suspend fun brandDetail(@Body data: BrandDetailReqData): ApiResponse<BrandDetailInfo>
}
