/*
 * Retrofit service for the brimeLin activity endpoints: a GET reads one user's progress and a POST
 * sends a claim, each a suspend call whose payload comes wrapped in ApiResponse.
 */
package brimelin

import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimRequest
import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimResult
import com.torrerex.storyline.base_data.main.entity.BrimeLinProgress
import com.torrerex.storyline.base_data.net.ApiResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BrimeLinApi {
    /**
     * userId goes in the query string, not the path.
     */
    @GET("drama/activity/brimeLin/progress")
    suspend fun progress(@Query("userId") userId: String): ApiResponse<BrimeLinProgress>

    /**
     * One claim request yields a list of results rather than a single one.
     */
    @POST("drama/activity/brimeLin/claim")
    suspend fun claim(@Body request: BrimeLinClaimRequest): ApiResponse<List<BrimeLinClaimResult>>
}
