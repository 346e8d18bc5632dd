/*
 * Wraps the account API calls (token or code login, code request, logout, profile update, nickname
 * refresh) and turns each response into a plain value. Login, code and nickname requests add the
 * device id from IdUtils, while logout takes it as an argument. A photo upload runs in order: hash
 * the local file with MD5, ask the API for an upload URL for that hash, then PUT the file to that
 * URL and return it without its query string. Only refreshName catches exceptions; network errors
 * from the other calls reach the caller.
 */
package com.torrerex.storyline.biz_account.source.remote

import com.blankj.utilcode.util.EncryptUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqGetUpload
import com.torrerex.storyline.base_data.account.entity.ReqLoginToken
import com.torrerex.storyline.base_data.account.entity.ReqLogout
import com.torrerex.storyline.base_data.account.entity.ReqNikeName
import com.torrerex.storyline.base_data.account.entity.ReqSendCode
import com.torrerex.storyline.base_data.account.entity.ReqUpdate
import com.torrerex.storyline.base_data.account.entity.ReqVerifyCode
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.source.remote.api.LoginApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

class RemoteDataSource {

        /**
         * Built on first use, so the Retrofit service is not created until a call needs it.
         */
        private val mApi by lazy { RetrofitClient.retrofit.create(LoginApiService::class.java) }

      //=============== 登录模块 ===============
        suspend fun loginByToken(token: String): UserInfo? {
            val resp = mApi.loginByToken(ReqLoginToken(token, IdUtils.getDeviceId()))
             return resp.data
        }

        suspend fun requestCode(phone: String): Boolean {
            val resp = mApi.sendCode(ReqSendCode(phone, IdUtils.getDeviceId()))
            // Success is judged by the status code alone; the data field is ignored.
            return resp.code == 200
        }

        suspend fun loginByCode(phone: String, code: String): UserInfo? {
            val resp = mApi.loginByCode(ReqVerifyCode(phone, code, IdUtils.getDeviceId()))
            return resp.data
        }

        suspend fun logoutOnServer(userId:Long, deviceId:String):Boolean{
            val resp = mApi.logoutOnServer(ReqLogout(userId,deviceId) )
            // A null data field gives false; only the value 1 counts as success.
            return( resp.data as Int?) == 1
        }

        //==============  上传头像 ================
        suspend fun postPhoto(userId:Long, path: String):String{

            //1 md5file
           val md5: String = EncryptUtils.encryptMD5File2String(path)

           //2 getUpload path
            val resp = mApi.getUpload(ReqGetUpload(userId,md5))
            // A null data field becomes an empty URL that is still passed to the upload step.
            val uploadPath = resp.data as String? ?:""

           //3 upload
            return withContext(Dispatchers.IO){
                        // The blocking OkHttp call runs on the IO dispatcher instead of the
                        // caller's thread.
                        requestFdsUpload(File(path),uploadPath)
                    }
        }

        // 请求上传分布式存储系统
        private fun requestFdsUpload(file: File, preFdsSignatureUrl: String):String {
            val okHttpClient = OkHttpClient()
            // No media type is given, so the body sets no Content-Type of its own.
            val body: RequestBody = RequestBody.create(null, file)

            val request: Request = Request.Builder()
                .url(preFdsSignatureUrl)
                .put(body)
                .build()

            val call = okHttpClient.newCall(request)
           return  call.execute().let {
                if  (it.code == 200) preFdsSignatureUrl.split("?").first() //remove After token
                else  ""
            }
        }

        //update username, avatarURl, user info and gender
        suspend fun updateUserInfo(
            userId: Long,
            userName: String,
            avatarUrl: String,
            userInfo: String,
            gender: Int
        ):Boolean{
            val resp = mApi.updateUserInfo(ReqUpdate(userId,userName,avatarUrl,userInfo,gender))
            // Only a data value equal to 1 counts as a successful update.
            return resp.data == 1
        }

        suspend fun refreshName():String{
            var getName = ""
            try{
                 val resp = mApi.refresh(ReqNikeName(IdUtils.getDeviceId()))
                 getName = resp.data as String? ?: ""
            }catch (e:Exception){
                // any failure falls back to an empty name
            }
            // Empty when the request threw or returned null data.
            return getName
        }
}
