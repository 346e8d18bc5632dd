/*
 * Declares the Retrofit suspend endpoints for watch history, drama detail, a key lookup and
 * favorites. Each call returns an ApiResponse wrapper around a typed payload. Reads and
 * single-value lookups send their parameters as query strings. Writes and deletes send a request
 * object as the POST body, and most of them type the payload as Any.
 */
package app.drama.api

import com.torrerex.storyline.base_data.main.entity.CollectAddReqData
import com.torrerex.storyline.base_data.main.entity.CollectCancelListReqData
import com.torrerex.storyline.base_data.main.entity.CollectCancelReqData
import com.torrerex.storyline.base_data.main.entity.CollectGetReqData
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.base_data.main.entity.HistoryCancelListReqData
import com.torrerex.storyline.base_data.main.entity.HistoryListReqData
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import com.torrerex.storyline.base_data.main.entity.HistoryRespData
import com.torrerex.storyline.base_data.main.entity.RespDramaInfo
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 剧集相关接口定义
 */
interface DramaApi {
    /**
     * Fetches one page of watch history, identified by both a numeric userId and a deviceId.
     * pageNo and pageSize go straight into the query string.
     */
    @GET("drama/play/history")
    suspend fun getHistory(
        @Query("pageNo") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: Long,
        @Query("deviceId") deviceId: String
    ): ApiResponse<HistoryRespData>

    /**
     * 删除观看记录
     */
    @POST("drama/play/history/delete")
    suspend fun deleteHistoryList(@Body data: HistoryCancelListReqData): ApiResponse<Any>

    /**
     * Fetches a drama's detail for a given playOrder. userId is passed as a String here, unlike
     * the Long taken by getHistory.
     */
    @GET("drama/play/detail")
    suspend fun getDetail(
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String,
        @Query("oneId") oneId: String,
        @Query("playOrder") playOrder: Int
    ): ApiResponse<RespDramaInfo>

    /**
     * 新增播放记录
     */
    @POST("drama/play/upload/process")
    suspend fun addHistory(@Body data: HistoryReqData): ApiResponse<Any>

    /**
     * 批量新增播放记录
     */
    @POST("drama/play/upload/process/batch")
    suspend fun addHistoryList(@Body data: HistoryListReqData): ApiResponse<Any>

    /**
     * Sends the flag as a query parameter and receives a plain String as the response payload.
     */
    @GET("drama/play/h5/key")
    suspend fun decrypt(@Query("flag") flag: String): ApiResponse<String>

    /**
     * Favorites are listed with a POST body rather than query parameters, and the response holds a
     * list of CollectRespData.
     */
    @POST("drama/collect/list")
    suspend fun getCollect(@Body data: CollectGetReqData): ApiResponse<List<CollectRespData>>

    /**
     * 新增收藏记录
     */
    @POST("drama/collect/add")
    suspend fun addCollect(@Body data: CollectAddReqData): ApiResponse<Any>

    /**
     * 删除收藏
     */
    @POST("drama/collect/cancel")
    suspend fun deleteCollect(@Body data: CollectCancelReqData): ApiResponse<Any>

    /**
     * 批量删除收藏
     */
    @POST("drama/collect/deleteList")
    suspend fun deleteCollectList(@Body data: CollectCancelListReqData): ApiResponse<Any>
}
