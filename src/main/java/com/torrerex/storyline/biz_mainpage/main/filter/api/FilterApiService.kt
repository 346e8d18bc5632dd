/*
 * Declares the two Retrofit suspend calls the filter repository uses: a GET that returns the
 * audience and tag option lists, and a POST that sends search criteria and returns a list of
 * videos.
 */
package com.torrerex.storyline.biz_mainpage.main.filter.api

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.net.ApiResponseShortVideoTags
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FilterApiService {

    /**
     * 筛选 tag
     */
    @GET("drama/home/shortVideoTags")
    suspend fun tags(): ApiResponseShortVideoTags

    /**
     * 通过查询条件获取剧列表
     */
    @POST("drama/home/search")
    suspend fun filter(@Body data: SearchReqData): ApiResponse<List<ShortVideoVO>>
}
