/*
 * Retrofit endpoints for browsing short videos: a GET for the available tags and a POST that sends
 * SearchReqData and returns the matching ShortVideoVO items. Both suspend, so callers run them in
 * a coroutine.
 */
package search.api

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.net.ApiResponseShortVideoTags
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ShortVideoApi {

    @GET("drama/home/shortVideoTags")
    suspend fun tags(): ApiResponseShortVideoTags

    @POST("drama/home/searchV2")
    suspend fun filter(@Body data: SearchReqData): ApiResponse<List<ShortVideoVO>>
}
