/*
 * Thin suspend wrapper over BrimeLinApi that turns a drama id and reached egg indices into a claim
 * request, or asks for a drama's progress, and returns the raw ApiResponse unchanged.
 */
package brimelin

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimRequest
import com.torrerex.storyline.base_data.main.entity.BrimeLinClaimResult
import com.torrerex.storyline.base_data.main.entity.BrimeLinProgress
import com.torrerex.storyline.base_data.net.ApiResponse

class BrimeLinRepository(
    private val api: BrimeLinApi = RetrofitClient.retrofit.create(BrimeLinApi::class.java)
) {
    suspend fun claimEggs(
        dramaId: String,
        reachedEggIndices: List<Int>
    ): ApiResponse<List<BrimeLinClaimResult>> {
        // Indices are forwarded in the given order, without sorting or removing duplicates.
        return api.claim(BrimeLinClaimRequest(dramaId, reachedEggIndices))
    }

    suspend fun fetchProgress(dramaId: String): ApiResponse<BrimeLinProgress> {
        return api.progress(dramaId)
    }
}
