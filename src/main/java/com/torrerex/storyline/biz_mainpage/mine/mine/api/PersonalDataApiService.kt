/*
 * Declares the Retrofit endpoints behind the personal data on the mine page: paged play history,
 * play-progress upload, and listing, adding and cancelling followed dramas. Every method is a
 * suspend function returning ApiResponse, so callers run it in a coroutine and check the wrapped
 * code themselves. History is read by GET with query parameters, while every other call POSTs a
 * request object as the body.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.api

import com.torrerex.storyline.base_data.main.entity.CollectAddReqData
import com.torrerex.storyline.base_data.main.entity.CollectCancelReqData
import com.torrerex.storyline.base_data.main.entity.CollectGetReqData
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.base_data.main.entity.HistoryReqData
import com.torrerex.storyline.base_data.main.entity.HistoryRespData
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 获取用户播放历史
 * 添加用户播放历史
 * 用户追剧列表获取
 * 取消追剧
 * 新增用户追剧
 * */
interface PersonalDataApiService {


    /**
     * 获取用户播放历史
     * @param page 页码
     * @param pageSize 每页大小
     * @return 播放历史列表和分页信息
     */
    @GET("drama/play/history")
    suspend fun getHistory(
        @Query("pageNo") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: Long,
        @Query("deviceId") deviceId: String
    ): ApiResponse<HistoryRespData>


    /**
     * Uploads a HistoryReqData body to the progress endpoint; the payload is typed Any, so callers
     * learn the outcome from the ApiResponse wrapper rather than from typed data.
     */
    @POST("drama/play/upload/process")
    suspend fun addHistory(@Body data: HistoryReqData): ApiResponse<Any>


    // ==================== 追剧相关 ====================


    /**
     * 获取用户追剧列表
     * @param data 请求参数（页码、每页大小、用户ID、设备ID）
     * @return 追剧列表
     */
    @POST("drama/collect/list")
    suspend fun getCollect(@Body data: CollectGetReqData): ApiResponse<List<CollectRespData>>


    /**
     * 取消追剧
     * @param data 请求参数
     */
    @POST("drama/collect/cancel")
    suspend fun deleteCollect(@Body data: CollectCancelReqData): ApiResponse<Any>


    /**
     * 新增用户追剧
     * @param data 请求参数
     */
    @POST("drama/collect/add")
    suspend fun addCollect(@Body data: CollectAddReqData): ApiResponse<Any>


}
