/*
 * Calls the brand API for following a brand and for paged brand details. Each call returns a cold
 * Flow, so a request is sent only when the flow is collected. A flow emits the payload when the
 * response code is 200 and throws a RuntimeException with the server message otherwise.
 */
package brand

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.BrandDetailInfo
import com.torrerex.storyline.base_data.main.entity.BrandDetailReqData
import com.torrerex.storyline.base_data.main.entity.BrandFollowReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import brand.api.BrandDramaApi

class BrandRepository {

    /**
     * The Retrofit service is created only on first use, when the first flow is collected.
     */
    private val serviceLazy = lazy { createService() }
    private val service: BrandDramaApi
        get() = serviceLazy.value

    fun followBrand(brandId: Long, follow: Boolean): Flow<Boolean> = flow {
        // With no logged-in user, the id falls back to 0 and is sent as "0"; brandDetail sends
        // null instead.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val reqData = BrandFollowReqData(userId.toString(), brandId, follow)
        val resp = service.follow(reqData)
        if (resp.code == 200) {
            // A 200 response with null data emits false.
            emit(resp.data ?: false)
        } else {
            throw RuntimeException(resp.msg)
        }
    }

    fun brandDetail(brandId: Long, page: Int, pageSize: Int): Flow<BrandDetailInfo> = flow {
        val userId = AccountManager.getUserInfo()?.userId
        val req = BrandDetailReqData(brandId, userId?.toString(), page, pageSize)
        val resp = service.brandDetail(req)
        if (resp.code == 200) {
            // A 200 response with null data completes without emitting, so collectors receive
            // nothing.
            resp.data?.let { emit(it) }
        } else {
            throw RuntimeException(resp.msg)
        }
    }

    companion object {
        private fun createService(): BrandDramaApi = RetrofitClient.retrofit.create(BrandDramaApi::class.java)
    }
}
