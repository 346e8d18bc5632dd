/*
 * Declares the Retrofit suspend endpoints for the drama feed: home and category recommendations,
 * series lists, episode detail paging, drama detail and its recommendations, appraisals,
 * watch-experience reporting, and danmaku query, submit, like, report, delete and topic voting.
 * Each method is one HTTP call made from a coroutine through an implementation created by
 * Retrofit. POST methods send their request object as the body, and GET methods send only query
 * parameters.
 */
package app.api.drama

import com.torrerex.storyline.base_data.main.entity.DramaDetailRespData
import com.torrerex.storyline.base_data.main.entity.RecommendByDramaDetailReqData
import com.torrerex.storyline.base_data.main.entity.RecommendByDramaReqData
import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.net.ApiResponsePlayDetail
import com.torrerex.storyline.base_data.net.ApiResponseRecommendVideos
import com.torrerex.storyline.base_data.video.entity.AdvertisingPlacementRequestData
import com.torrerex.storyline.base_data.video.entity.AppraisalRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuAddRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuDeleteRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.base_data.video.entity.DanmakuReportRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuSupportRequestData
import com.torrerex.storyline.base_data.video.entity.DramaDetailRecommendReqData
import com.torrerex.storyline.base_data.video.entity.DramaDetailRequestData
import com.torrerex.storyline.base_data.video.entity.HotComment
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.SeriesDramaItem
import com.torrerex.storyline.base_data.video.entity.SeriesDramaListReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.TopicVoteRequestData
import jd.StoryResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Both home-feed methods take the same RecommendReqData and return the same nullable wrapper,
 * differing only in path, so a caller can switch between the general and the category feed without
 * building a different request.
 */
interface RecommendApi {
    /* 首页推荐列表 */
    @POST("drama/home/recommend")
    suspend fun recommendVideos(@Body page: RecommendReqData): ApiResponseRecommendVideos?

    @POST("drama/home/recommend/category")
    suspend fun recommendCategoryVideos(@Body page: RecommendReqData): ApiResponseRecommendVideos?

    @POST("drama/seriesDramaList")
    suspend fun requestSeriesDramaList(@Body req: SeriesDramaListReqData): ApiResponse<List<SeriesDramaItem>?>

    /**
     * Paged episode list for one drama: page and pageSize select the slice, and all five values,
     * including the queryAll flag, go into the URL query string.
     */
    @GET("drama/home/shortVideoDetail")
    suspend fun requestVideoDetailList(
        @Query("oneId") oneId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: Long,
        @Query("queryAll") queryAll: Boolean
    ): ApiResponsePlayDetail<List<ShortVideoEpisodeVOEntity>>?

    @POST("drama/appraisal/addS")
    suspend fun addAppraisal(@Body req: AppraisalRequestData): ApiResponse<Unit?>

    /**
     * Returns plain ShortVideoVO items from the appraisal v2 path, whereas
     * requestDetailRecommendVideos below takes RecommendByDramaReqData and returns
     * RecommendShortVideoVO inside ApiResponsePlayDetail; they are separate endpoints and are not
     * interchangeable.
     */
    @POST("/drama/appraisal/v2/recommendByDrama")
    suspend fun requestDetailRecommendVideo(@Body req: DramaDetailRecommendReqData): ApiResponse<List<ShortVideoVO>?>

    @POST("drama/appraisal/v2/home")
    suspend fun requestVideoDetail(@Body req: DramaDetailRequestData): ApiResponse<DramaDetailRespData?>

    /**
     * Takes the same DramaDetailRequestData as requestVideoDetail, so one built request can serve
     * both calls; the data is typed Unit?, so only the wrapper itself is of use to the caller.
     */
    @POST("drama/user/watchDramaExp")
    suspend fun watchDramaExp(@Body req: DramaDetailRequestData): ApiResponse<Unit?>

    @POST("drama/home/recommend/hitShortDrama")
    suspend fun requestAdvertisingPlacementRecommend(@Body req: AdvertisingPlacementRequestData): ApiResponse<List<ShortVideoVO>?>

    @POST("drama/home/recommendByDrama")
    suspend fun requestDetailRecommendVideos(@Body req: RecommendByDramaReqData): ApiResponsePlayDetail<List<RecommendShortVideoVO>?>

    /**
     * A POST that puts the same five query parameters as requestVideoDetailList into the URL and
     * also sends a RecommendByDramaDetailReqData body, both in one request.
     */
    @POST("drama/home/recommendVideoDetail")
    suspend fun requestRecommendVideoDetailList(
        @Query("oneId") oneId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: Long,
        @Query("queryAll") queryAll: Boolean,
        @Body req: RecommendByDramaDetailReqData
    ): ApiResponsePlayDetail<List<ShortVideoEpisodeVOEntity>>?


    @POST("drama/danmaku/support")
    suspend fun supportDanmaku(@Body req: DanmakuSupportRequestData): ApiResponse<Int?>

    /**
     * Like support above and delete below, report returns its data as Int?, while submit returns
     * String?, so each result must be read with its own type.
     */
    @POST("drama/danmaku/report")
    suspend fun reportDanmaku(@Body req: DanmakuReportRequestData): ApiResponse<Int?>

    @POST("drama/danmaku/delete")
    suspend fun deleteDanmaku(@Body req: DanmakuDeleteRequestData): ApiResponse<Int?>

    @POST("drama/danmaku/query")
    suspend fun loadDanmakuList(@Body req: DanmakuRequestData): ApiResponse<List<DanmakuItem>?>

    @POST("drama/danmaku/submit")
    suspend fun addDanmaku(@Body req: DanmakuAddRequestData): ApiResponse<String?>

    /**
     * Same request and response types as VoteApi.topicVote, but under the danmaku path rather than
     * the comment path, so the two calls reach different endpoints.
     */
    @POST("drama/danmaku/topicVote")
    suspend fun topicVote(@Body requestBody: TopicVoteRequestData): ApiResponse<HotComment?>

    /** The home widget's posters: recommendations after the drama last watched (oneId, blank when none). */
    @GET("drama/home/widgetRecommend")
    suspend fun requestRecommendDrama(@Query("oneId") oneId: String): ApiResponse<StoryResponse?>

}
