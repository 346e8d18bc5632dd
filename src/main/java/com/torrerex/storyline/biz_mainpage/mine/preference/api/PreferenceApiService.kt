/*
 * Retrofit interface for reading and updating the user's preferred content types. Both calls are
 * suspend functions, so they must be called from a coroutine, and each sends its request object as
 * the POST body.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference.api

import com.torrerex.storyline.base_data.account.entity.ReqPerType
import com.torrerex.storyline.base_data.account.entity.ReqPutPerType
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.net.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface PreferenceApiService {
    /**
     * The reply is the whole UserInfo inside ApiResponse, not a bare list of types.
     */
    @POST("drama/user/getPerType")
    suspend fun getPerType(@Body data: ReqPerType): ApiResponse<UserInfo>

    /**
     * The reply is an Int inside ApiResponse.
     */
    @POST("drama/user/updatePerType")
    suspend fun updatePerType(@Body data: ReqPutPerType): ApiResponse<Int>
}
