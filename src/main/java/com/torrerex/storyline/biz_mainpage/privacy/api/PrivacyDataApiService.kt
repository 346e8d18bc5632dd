/*
 * Declares a Retrofit POST to drama/user/agree that sends a PrivacyReqData as the body and
 * suspends until an ApiResponse holding an Int comes back.
 */
package com.torrerex.storyline.biz_mainpage.privacy.api

import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.base_data.setting.entity.PrivacyReqData
import retrofit2.http.Body
import retrofit2.http.POST

interface PrivacyDataApiService {
    //同意隐私协议
    @POST("drama/user/agree")
    suspend fun requestPrivacy(@Body data: PrivacyReqData): ApiResponse<Int>
}
