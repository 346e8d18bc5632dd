/*
 * Retrofit API for a paged list of expert appraisals keyed by oneId. The response data may be
 * null.
 */
package appraisal

import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentRespData
import com.torrerex.storyline.base_data.net.ApiResponse

import retrofit2.http.GET
import retrofit2.http.Query

interface AppraisalApi {
    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root.
     */
    @GET("/drama/appraisal/expert_appraisal_list")
    suspend fun expertAppraisalList(
        @Query("oneId") oneId: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResponse<ShortPlayCommentRespData?>
}
