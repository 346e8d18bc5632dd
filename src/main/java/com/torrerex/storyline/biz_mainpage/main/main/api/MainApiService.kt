package com.torrerex.storyline.biz_mainpage.main.main.api

import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import com.torrerex.storyline.base_data.main.entity.RecommendRespData
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 首页接口定义（Retrofit）。
 *
 * 说明：
 * - 返回值使用统一封装 `ApiResponse<T>`。
 */
interface MainApiService {

    /**
     * 获取最新短剧视频列表（分页）。
     *
     * @param page 页码
     * @param pageSize 每页条数
     */
    @GET("drama/home/newShortVideos")
    suspend fun new(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResponse<List<ShortVideoVO>>

    /**
     * 首页“推荐”的分页拉取。
     */
    @POST("drama/home/recommend")
    suspend fun recommend(@Body page: RecommendReqData): ApiResponse<RecommendRespData>
}
