/*
 * Declares the account endpoints as a Retrofit interface. Each suspend method maps to one relative
 * path under drama/user. Retrofit serialises the request object marked @Body into a POST body,
 * except for the WeChat callback, which is a GET that puts code, state and deviceId into the query
 * string. Every method returns a nullable ApiResponse around a nullable payload, so callers must
 * check both the wrapper and its data. Login by code, by token or through the WeChat callback, and
 * the WeChat bind, each yield a UserInfo; the token refresh, name refresh and upload-link calls
 * yield a String.
 */
package app.account.api

import com.torrerex.storyline.base_data.account.entity.CollectInfo
import com.torrerex.storyline.base_data.account.entity.ReqAvatar
import com.torrerex.storyline.base_data.account.entity.ReqGetUpload
import com.torrerex.storyline.base_data.account.entity.ReqLoginToken
import com.torrerex.storyline.base_data.account.entity.ReqLogout
import com.torrerex.storyline.base_data.account.entity.ReqNikeName
import com.torrerex.storyline.base_data.account.entity.ReqRefreshToken
import com.torrerex.storyline.base_data.account.entity.ReqSendCode
import com.torrerex.storyline.base_data.account.entity.ReqUpdate
import com.torrerex.storyline.base_data.account.entity.ReqUserInfo
import com.torrerex.storyline.base_data.account.entity.ReqVerifyCode
import com.torrerex.storyline.base_data.account.entity.ReqWechatBind
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.net.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * An implementation comes from a Retrofit instance, and each method must be called from a
 * coroutine because it is suspend. The paths have no leading slash, so Retrofit resolves them
 * against the base URL's path rather than its host root.
 */
interface AccountApi {

    /**
     * 发送验证码
     */
    @POST("drama/user/send")
    suspend fun sendCode(@Body data: ReqSendCode): ApiResponse<Boolean?>?

    /**
     * 根据验证码登录
     */
    @POST("drama/user/verify")
    suspend fun loginByCode(@Body data: ReqVerifyCode): ApiResponse<UserInfo?>?

    /**
     * 根据Token登录
     */
    @POST("drama/user/login")
    suspend fun loginByToken(@Body data: ReqLoginToken): ApiResponse<UserInfo?>?

    /**
     * 刷新用户Token
     */
    @POST("drama/user/token/refresh")
    suspend fun refreshToken(@Body data: ReqRefreshToken): ApiResponse<String?>?

    /**
     * 刷新用户信息
     */
    @POST("drama/user/getByUserId")
    suspend fun refreshUserInfo(@Body data: ReqUserInfo): ApiResponse<UserInfo?>?

    /**
     * 更新用户信息
     */
    @POST("drama/user/update")
    suspend fun updateUserInfo(@Body data: ReqUpdate): ApiResponse<Int?>?

    /**
     * 服务器端注销用户
     */
    @POST("drama/user/cancel")
    suspend fun logoutOnServer(@Body data: ReqLogout): ApiResponse<Int?>?

    /**
     * 刷新用户昵称
     */
    @POST("drama/user/getNickName")
    suspend fun refreshName(@Body data: ReqNikeName): ApiResponse<String?>?

    /**
     * 刷新用户头像
     */
    @POST("drama/user/getAvatar")
    suspend fun refreshAvatar(@Body data: ReqAvatar): ApiResponse<List<String?>?>?

    /**
     * 获取上传资源链接
     */
    @POST("drama/user/getUploadURI")
    suspend fun getUpload(@Body data: ReqGetUpload): ApiResponse<String?>?


    @POST("drama/user/showCollect")
    suspend fun showCollect(@Body data: CollectInfo): ApiResponse<Int?>?

    @GET("drama/user/wechat/callback")
    suspend fun wechatCallback(
        @Query("code") code: String,
        @Query("state") state: String,
        @Query("deviceId") deviceId: String
    ): ApiResponse<UserInfo?>?

    /**
     * 微信绑定
     */
    @POST("drama/user/wechat/bind")
    suspend fun bindWechat(@Body data: ReqWechatBind): ApiResponse<UserInfo?>?

}
