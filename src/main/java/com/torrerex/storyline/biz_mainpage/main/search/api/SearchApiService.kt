/*
 * Retrofit endpoints for search: suggested keywords, per-word suggestions and full search results,
 * each wrapped in ApiResponse.
 */
package com.torrerex.storyline.biz_mainpage.main.search.api

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every method is suspend, so calls need a coroutine; searchSug sends searchWord as a URL query
 * parameter, while search sends SearchReqData as the POST body.
 */
interface SearchApiService {
    /**
     * 获取搜索推荐词
     */
    @GET("drama/home/suggestKeyword")
    suspend fun searchSugRecommend():ApiResponse<List<String>>

    /**
     * 联想词
     */
    @GET("drama/home/search/sug")
    suspend fun searchSug(@Query("searchWord") searchWord:String):ApiResponse<List<ShortVideoVO>>

    /**
     * 搜索返回
     */
    @POST("drama/home/search")
    suspend fun search(@Body data: SearchReqData):ApiResponse<List<ShortVideoVO>>


}
