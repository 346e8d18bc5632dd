package brimelin

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimRequest

/**
 * Defaults to an API built from the shared Retrofit client, or takes one passed in.
 */
class BrimeLinRepository(
    private val api: BrimeLinApi = RetrofitClient.retrofit.create(BrimeLinApi::class.java)
) {
    /**
     * Sends the indices as given in one request for the drama.
     */
    suspend fun claimEggs(
        dramaId: String,
        reachedEggIndices: List<Int>
    ): BaseResponse<BrimeLinClaimResponse> {
        return api.claim(BrimeLinClaimRequest(dramaId, reachedEggIndices))
    }

    suspend fun fetchProgress(dramaId: String): BaseResponse<BrimeLinProgressResponse> {
        return api.progress(dramaId)
    }
}
