/*
 * Wraps the account server calls in suspend functions. Each one switches to Dispatchers.IO, builds
 * a request object (often stamped with IdUtils.deviceId), calls the lazily created API, and
 * reduces the reply to a plain value. Most methods catch any exception and return a fallback
 * instead: false, null, an empty value, or null paired with a localized request-error message. The
 * test for success differs per method: code 200, data equal to 1, or data above 0. putFile stands
 * apart: it blocks the calling thread with a direct OkHttp PUT and has no catch, so its exceptions
 * reach the caller.
 */
package account.data

import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.CollectInfo
import com.torrerex.storyline.base_data.account.entity.ReqAvatar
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
import app.res.Strings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.account.api.AccountApi
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class AccountRepository {

    /**
     * The Retrofit service is created on the first api() call, not at construction. Kotlin's
     * default lazy is synchronized, so concurrent first calls share one instance.
     */
    private val apiLazy = lazy { RetrofitClient.retrofit.create(AccountApi::class.java) }

    internal fun api(): AccountApi = apiLazy.value

    /**
     * 发送验证码
     */
    suspend fun sendVerifyCode(phone: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            val res = api().sendCode(ReqSendCode(phone, IdUtils.deviceId))
            // A null response gives false with an empty message. Success needs code exactly 200,
            // so a code of 201 returns false along with the server's message.
            Pair(res?.code == 200, res?.msg ?: "")
        } catch (e: Exception) {
            // Any exception, such as a network or parse failure, is replaced by the app's generic
            // request-error text, and the cause is dropped.
            Pair(false, Utils.getApp().getString(Strings.text_error_request))
        }
    }


    /**
     * 验证码登录
     */
    suspend fun loginByCode(
        phone: String,
        code: String,
        invCode: String?,
        platform: String?,
        version: String?,
        channel: String?
    ): Pair<UserInfo?, String> = withContext(Dispatchers.IO) {
        try {
            val req =
                ReqVerifyCode(phone, code, IdUtils.deviceId, invCode, platform, version, channel)
            val res = api().loginByCode(req)
            // Success shows only as non-null data. The server message is passed through on success
            // as well as on failure.
            Pair(res?.data, res?.msg ?: "")
        } catch (e: Exception) {
            Pair(null, Utils.getApp().getString(Strings.text_error_request))
        }
    }

    /**
     * token登录
     */
    suspend fun loginByToken(
        userId: String,
        token: String?,
        platform: String?,
        version: String?,
        channel: String?
    ): UserInfo? = withContext(Dispatchers.IO) {
        try {
            val req = ReqLoginToken(userId, IdUtils.deviceId, token, platform, version, channel)
            val res = api().loginByToken(req)
            // No message comes back here, so a failed reply and a thrown exception both give null
            // and look the same to the caller.
            res?.data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 退出登录
     */
    suspend fun logout(uid: Long, token: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // Only data equal to 1 counts as success. Data of 0, any other number, or a null
            // response gives false.
            api().logoutOnServer(ReqLogout(uid, token))?.data == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 更新用户信息
     */
    suspend fun updateUserInfo(
        uid: Long,
        nikeName: String,
        avatar: String,
        sign: String,
        gender: Int
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            // Uses the same rule as logout: the update succeeds only when data is exactly 1.
            api().updateUserInfo(ReqUpdate(uid, nikeName, avatar, sign, gender))?.data == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 修改昵称
     */
    suspend fun refreshName(): String? = withContext(Dispatchers.IO) {
        try {
            // Null is never returned here despite the nullable type. Missing data and exceptions
            // both become an empty string.
            api().refreshName(ReqNikeName(deviceId = IdUtils.deviceId))?.data ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 修改头像
     */
    suspend fun refreshAvatar(): List<String> = withContext(Dispatchers.IO) {
        try {
            // Null entries are removed from the list, and a missing list becomes an empty one.
            api().refreshAvatar(ReqAvatar(deviceId = IdUtils.deviceId))?.data?.filterNotNull() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 刷新用户信息
     */
    suspend fun refreshUserInfo(uid: Long): UserInfo? = withContext(Dispatchers.IO) {
        try {
            // A null response, null data or an exception all give null.
            api().refreshUserInfo(ReqUserInfo(uid))?.data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 更新token
     */
    suspend fun refreshToken(uid: Long, oldToken: String): String? = withContext(Dispatchers.IO) {
        try {
            // The new token is returned as sent. Null means no token was obtained, whether from
            // missing data or an exception.
            api().refreshToken(ReqRefreshToken(uid, oldToken))?.data
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 上传头像
     */
    suspend fun upLoadAvatar(uid: Long, path: String): String = withContext(Dispatchers.IO) {
        // A null result from fileUploadCoroutine becomes an empty string, so callers test for
        // blank rather than null.
        fileUploadCoroutine(path, uid) ?: ""
    }

    /**
     * 上传一个文件到服务器
     *
     * @param file 要上传的文件
     * @param url 上传地址
     */
    fun putFile(
        file: File,
        url: String
    ): String {
        // execute() is synchronous, so this call blocks the current thread and has to run off
        // Android's main thread.
        val client = OkHttpClient()
        val body: RequestBody = file
            .asRequestBody(null)
        val request = Request.Builder()
            .url(url)
            .put(body)
            .build()
        val response = client.newCall(request).execute()
        // Returns the target URL itself when the status is exactly 200. Any other status, even
        // 204, returns an empty string.
        return if (response.code == 200)  url else ""
    }

    /**
     * 功能收藏状态
     */
    suspend fun showCollect(uid: Long, cid: Long): Boolean = withContext(Dispatchers.IO) {
        // A missing response or missing data counts as 0. Data of 1 gives true, and 0 or a
        // negative value gives false.
        try {
            (api().showCollect(CollectInfo(uid, cid))?.data ?: 0) > 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 微信绑定接口
     */
    suspend fun bindWechat(
        openId: String, 
        unionId: String?, 
        nickname: String?, 
        headImgUrl: String?
    ): Pair<UserInfo?, String> = withContext(Dispatchers.IO) {
        try {
            val request = ReqWechatBind(
                openId = openId,
                unionId = unionId,
                nickname = nickname,
                headImgUrl = headImgUrl
            )
            val response = api().bindWechat(request)
            // Returns the same shape as loginByCode: non-null user data marks success, and the
            // message is passed through.
            Pair(response?.data, response?.msg ?: "")
        } catch (e: Exception) {
            Pair(null, Utils.getApp().getString(Strings.text_error_request))
        }
    }

    /**
     * 微信授权回调
     */
    suspend fun wechatCallback(
        code: String
    ): Pair<UserInfo?, String> = withContext(Dispatchers.IO) {
        try {
            // The state value is a fixed string, and the device id is sent along with the
            // authorization code.
            val response = api().wechatCallback(
                code = code,
                state = "wechat_sdk",
                deviceId = IdUtils.deviceId
            )
            Pair(response?.data, response?.msg ?: "")
        } catch (e: Exception) {
            Pair(null, Utils.getApp().getString(Strings.text_error_request))
        }
    }
}
