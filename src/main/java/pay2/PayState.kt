package pay2

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.AliPrepayInfoResult
import com.torrerex.storyline.base_data.main.entity.PayDetailInfo
import com.torrerex.storyline.base_data.main.entity.UnlockData
import com.torrerex.storyline.base_data.main.entity.WXPayData
import com.torrerex.storyline.base_data.main.entity.WechatPrepayInfoResult
import com.torrerex.storyline.base_data.main.entity.WechatQueryOrderResult
import com.torrerex.storyline.base_data.net.ApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Payment repository over [PayApi]: each call is one flow that emits the response data, or null
 * when the server answers with a code other than 200.
 */
class PayState {

    private val api: PayApi by lazy { RetrofitClient.create(PayApi::class.java) }

    private fun <T> ApiResponse<T>.dataOrNull(): T? = if (code == 200) data else null

    fun getPayDetail(data: UnlockData): Flow<PayDetailInfo?> = flow { emit(api.getPaymentDetail(data).dataOrNull()) }

    suspend fun unlock(data: UnlockData): Boolean = api.requestUnlock(data).code == 200

    fun requestPrepay(data: WXPayData): Flow<WechatPrepayInfoResult?> = flow { emit(api.requestWxPrepayId(data).dataOrNull()) }

    fun queryOrder(tradeNo: String): Flow<WechatQueryOrderResult?> = flow { emit(api.queryWxOrder(tradeNo).dataOrNull()) }

    fun fetchAliPrepayInfo(data: WXPayData): Flow<AliPrepayInfoResult?> = flow { emit(api.requestZFBPrepayId(data).dataOrNull()) }

    fun queryOrderResult(tradeNo: String): Flow<WechatQueryOrderResult?> = flow { emit(api.queryZfbOrder(tradeNo).dataOrNull()) }
}
