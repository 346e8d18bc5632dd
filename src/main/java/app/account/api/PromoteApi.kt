/*
 * Declares two promotion endpoints for Retrofit: a QR bind and a share URL fetch. Each posts its
 * request object as the body and returns a nullable ApiResponse holding a nullable String.
 */
package app.account.api

import com.torrerex.storyline.base_data.account.entity.ReqQRBind
import com.torrerex.storyline.base_data.account.entity.ReqQrInfo
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface PromoteApi {
    /**
     * 获取绑定推广信息
     */
    @POST("drama/user/qr/bind")
    suspend fun bindPromote(@Body data: ReqQRBind): ApiResponse<String?>?

    /**
     * 获取分享Url
     */
    @POST("drama/user/qr/share")
    suspend fun getShareUrl(@Body data: ReqQrInfo): ApiResponse<String?>?
}
