/*
 * A Retrofit service for the drama/appraisal endpoints. Every method is a suspend POST whose
 * single @Body object is serialized by the Retrofit instance's converter, and each reply is
 * decoded into ApiResponse with a payload type per endpoint. The paths have no leading slash, so
 * Retrofit resolves them against the base URL's path.
 */
package app.review

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.video.entity.AddSelriTroRequestData
import com.torrerex.storyline.base_data.video.entity.AddSelriTroRequestDataV2
import com.torrerex.storyline.base_data.video.entity.DelSelriTroRequestData
import com.torrerex.storyline.base_data.video.entity.FilmAddData
import com.torrerex.storyline.base_data.video.entity.FilmCommentRequestData
import com.torrerex.storyline.base_data.video.entity.SelriTroReplayRequestData
import com.torrerex.storyline.base_data.video.entity.SelriTroReplayRespData
import com.torrerex.storyline.base_data.video.entity.SelriTroRequestData
import com.torrerex.storyline.base_data.video.entity.SelriTroRespData
import com.torrerex.storyline.base_data.video.entity.ReportSelriTroRequestData
import com.torrerex.storyline.base_data.video.entity.SupportSelriTroRequestData

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 影评相关API
 */
interface SelriTroApi {
    /**
     * Callers must be in a coroutine. A non-2xx status or a decoding failure throws instead of
     * returning an ApiResponse.
     */
    @POST("drama/appraisal/list")
    suspend fun getComments(@Body requestBody: SelriTroRequestData): ApiResponse<SelriTroRespData>

    @POST("drama/appraisal/featured")
    suspend fun featured(@Body requestBody: FilmCommentRequestData): ApiResponse<String>

    /**
     * This is the v2 path, but it takes the non-V2 request type.
     */
    @POST("drama/appraisal/add/v2")
    suspend fun addComment(@Body requestBody: AddSelriTroRequestData): ApiResponse<FilmAddData>

    /**
     * Unlike addComment, this one takes AddSelriTroRequestDataV2 and returns only a String
     * payload.
     */
    @POST("drama/appraisal/expert_appraisal_add")
    suspend fun addExpertComment(@Body requestBody: AddSelriTroRequestDataV2): ApiResponse<String>

    /**
     * Replies decode into SelriTroReplayRespData, a different type from the one the list endpoint
     * returns.
     */
    @POST("drama/appraisal/replies")
    suspend fun getReplyComments(@Body requestBody: SelriTroReplayRequestData): ApiResponse<SelriTroReplayRespData>

    @POST("drama/appraisal/report")
    suspend fun report(@Body requestBody: ReportSelriTroRequestData): ApiResponse<String>

    @POST("drama/appraisal/del")
    suspend fun deleteComment(@Body requestBody: DelSelriTroRequestData): ApiResponse<String>

    @POST("drama/appraisal/support")
    suspend fun support(@Body requestBody: SupportSelriTroRequestData): ApiResponse<String>

}
