/*
 * Retrofit suspend endpoints for search, search suggestions, suggested keywords, the wishlist
 * popup and submission, and feedback with its upload URI. Every reply is wrapped in ApiResponse.
 * These paths have no leading slash, so Retrofit resolves them relative to the base URL's path.
 */
package search

import com.torrerex.storyline.base_data.account.entity.ReqFeedbackUpload
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.search.SearchPop
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.base_data.search.SearchSugReqData
import com.torrerex.storyline.base_data.search.ViewListData
import com.torrerex.storyline.base_data.video.entity.FeedbackData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SearchApi {
    @POST("drama/home/searchV2")
    suspend fun search(@Body data: SearchReqData): ApiResponse<List<ShortVideoVO>>

    /**
     * The searchWord goes in the query string, while the request body carries SearchSugReqData.
     */
    @POST("drama/home/search/sug")
    suspend fun searchSug(
        @Query("searchWord") searchWord: String,
        @Body res: SearchSugReqData
    ): ApiResponse<List<ShortVideoVO>>

    @GET("drama/home/suggestKeyword")
    suspend fun searchSugRecommend(): ApiResponse<List<String>>

    @GET("drama/wishlist/popup")
    suspend fun searchForPop(@Query("searchWord") searchWord: String): ApiResponse<SearchPop>


    /**
     * The result is typed as Any, so callers get an untyped payload.
     */
    @POST("drama/wishlist/submit")
    suspend fun submitWishList(@Body data: ViewListData): ApiResponse<Any>

    @POST("drama/pressFeedback/add")
    suspend fun feedback(@Body data: FeedbackData): ApiResponse<String>

    /**
     * The reply is a string-to-string map that callers read by key.
     */
    @POST("drama/pressFeedback/getUploadURI")
    suspend fun feedbackUpLoadUri(@Body data: ReqFeedbackUpload): ApiResponse<Map<String, String>>
}
