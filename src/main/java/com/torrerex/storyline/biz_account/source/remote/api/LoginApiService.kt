/*
 * Declares the account endpoints as a Retrofit interface. Each suspend method sends its request
 * object as the POST body and suspends until the server's reply is parsed into an ApiResponse
 * wrapping the payload type. The paths are relative, so they resolve against the base URL of
 * whichever Retrofit instance creates this service.
 */
package com.torrerex.storyline.biz_account.source.remote.api

import com.torrerex.storyline.base_data.account.entity.ReqGetUpload
import com.torrerex.storyline.base_data.account.entity.ReqLoginToken
import com.torrerex.storyline.base_data.account.entity.ReqLogout
import com.torrerex.storyline.base_data.account.entity.ReqNikeName
import com.torrerex.storyline.base_data.account.entity.ReqSendCode
import com.torrerex.storyline.base_data.account.entity.ReqUpdate
import com.torrerex.storyline.base_data.account.entity.ReqVerifyCode
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.net.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApiService {
    @POST("drama/user/send")
    suspend fun sendCode(@Body data: ReqSendCode): ApiResponse<Boolean>//获取验证码

    @POST("drama/user/verify")
    suspend fun loginByCode(@Body data: ReqVerifyCode): ApiResponse<UserInfo>//验证码登录

    @POST("drama/user/login")
    suspend fun loginByToken(@Body data: ReqLoginToken): ApiResponse<UserInfo>//token登录

    @POST("drama/user/cancel")
    suspend fun logoutOnServer(@Body data: ReqLogout): ApiResponse<Int>//退出登录

    @POST("drama/user/update")
    suspend fun updateUserInfo(@Body data: ReqUpdate): ApiResponse<Int>//登录信息更新

    /**
     * Despite the method name, this posts to the getNickName path and yields a String payload.
     */
    @POST("drama/user/getNickName")
    suspend fun refresh(@Body data: ReqNikeName): ApiResponse<String>

    @POST("drama/user/getUploadURI")
    suspend fun getUpload(@Body data: ReqGetUpload): ApiResponse<String>

}
