/*
 * Declares one Retrofit suspend GET endpoint that loads episode entities one page at a time.
 */
package com.torrerex.storyline.biz_mainpage.trending.api

import com.torrerex.storyline.base_data.net.ApiResponsePlayDetail
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

import retrofit2.http.GET
import retrofit2.http.Query

interface VideoDetailApiService {

    /**
     * Each argument is sent as a query parameter, and the list comes back wrapped in
     * ApiResponsePlayDetail rather than ApiResponse.
     */
    @GET("drama/home/shortVideoDetail")
    suspend fun requestVideoDetailList(
        @Query("oneId") oneId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: Long
    ): ApiResponsePlayDetail<List<ShortVideoEpisodeVOEntity>>


}
