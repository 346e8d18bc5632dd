/*
 * Declares the Retrofit endpoints of the payment flow: each is a suspend call returning an
 * ApiResponse, covering unlock, payment-page detail, prepay creation and order-status query for
 * the we_chat and ali paths. Both order queries take the tradeNo query parameter and share one
 * result type, and both prepay calls send the same WXPayData body.
 */
package pay2

import com.torrerex.storyline.base_data.main.entity.AliPrepayInfoResult
import com.torrerex.storyline.base_data.main.entity.PayDetailInfo
import com.torrerex.storyline.base_data.main.entity.UnlockData
import com.torrerex.storyline.base_data.main.entity.WXPayData
import com.torrerex.storyline.base_data.main.entity.WechatPrepayInfoResult
import com.torrerex.storyline.base_data.main.entity.WechatQueryOrderResult
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {
    /**
     * A leading slash makes Retrofit resolve this path from the host root, dropping any path of
     * the base URL, while the paths without it are appended to the base URL.
     */
    @POST("/drama/home/unlock")
    suspend fun requestUnlock(@Body data: UnlockData): ApiResponse<Any>

    @GET("drama/pay/we_chat/query_order_info")
    suspend fun queryWxOrder(
        @Query("tradeNo") tradeNo: String
    ): ApiResponse<WechatQueryOrderResult>
    @GET("drama/pay/ali/query_order_info")
    suspend fun queryZfbOrder(
        @Query("tradeNo") tradeNo: String
    ): ApiResponse<WechatQueryOrderResult>

    @POST("drama/pay/we_chat/prepay_info")
    suspend fun requestWxPrepayId(@Body data: WXPayData): ApiResponse<WechatPrepayInfoResult>

    @POST("drama/pay/ali/prepay_info")
    suspend fun requestZFBPrepayId(@Body data: WXPayData): ApiResponse<AliPrepayInfoResult>

    @POST("/drama/pay/page/payment")
    suspend fun getPaymentDetail(@Body data: UnlockData): ApiResponse<PayDetailInfo>
}
