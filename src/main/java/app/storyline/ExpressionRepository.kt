/*
 * Wraps a lazily created Retrofit expression API as one suspend upload call and four cold Flows
 * that check, list, add and delete a user's expressions. Uploading takes two steps: the file's MD5
 * is sent to get a target URL, then the bytes are PUT to that URL with a plain OkHttp client. Each
 * Flow reads the current user id from AccountManager, using 0 when no user is signed in. It throws
 * RuntimeException with the server message when the code is not 200; otherwise it emits the
 * payload only when non-null, or true for deletion.
 */
package app.storyline

import app.emoji.ExpressionApi
import com.blankj.utilcode.util.EncryptUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.ExpressionAddReq
import com.torrerex.storyline.base_data.main.entity.ExpressionDelReq
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import com.torrerex.storyline.base_data.main.entity.ExpressionExitReq
import com.torrerex.storyline.base_data.main.entity.ExpressionListReq
import com.torrerex.storyline.base_data.main.entity.ReqGetUpload
import com.torrerex.storyline.biz_account.util.AccountManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class ExpressionRepository {
    /**
     * Built on first use through getApi and then shared by every request from this instance.
     */
    private val apiLazy = lazy {
        createApi()
    }

    // Returns (uploaded url, file md5), or null on any failure
    suspend fun computeUploadUrl(yourUserId: Long, filePath: String): Pair<String, String>? {
        // Runs on the IO dispatcher, and any exception from hashing, the upload-URL request or the
        // PUT becomes null.
        return withContext(Dispatchers.IO) {
            try {
                val md5 = EncryptUtils.encryptMD5File2String(filePath)
                val data = getApi().getUpload(
                    ReqGetUpload(yourUserId, md5)
                )
                val url = withContext(Dispatchers.IO) {
                    // A missing upload URL is passed on as an empty string. A non-200 PUT gives an
                    // empty url inside the pair rather than null.
                    putFile(File(filePath), data.data ?: "")
                }
                Pair(url, md5)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun isExit(url: String) = flow<Boolean> {
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        // A signed-out user gets false without any server call.
        if (userId == 0L) {
            emit(false)
            return@flow
        }
        val data = getApi().isExit(
            ExpressionExitReq(userId,url)
        )
        if (data.code != 200) {
            throw RuntimeException(data.msg)
        }
        // When the server returns no payload, the flow completes without emitting anything.
        if (data.data != null) {
            emit(data.data!!)
        }
    }

    fun getExpressionList() = flow {
        // There is no signed-in check here, so a missing user sends the request with id 0.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val data = getApi().getExpressionList(
            ExpressionListReq(userId)
        )
        if (data.code != 200) {
            throw RuntimeException(data.msg)
        }
        if (data.data != null) {
            emit(data.data!!)
        }
    }

    fun addExpression(url: String,md5:String,emojiType:String) = flow<ExpressionEntity>{
        // 获取当前用户
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val data = getApi().addExpression(
            ExpressionAddReq(userId,md5,url,emojiType)
        )
        if (data.code != 200) {
            throw RuntimeException(data.msg)
        }
        if (data.data != null) {
            emit(data.data!!)
        }
    }

    fun deleteExpression(id:Long) = flow<Boolean>{
        // 获取当前用户
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val data = getApi().deleteExpression(
            ExpressionDelReq(userId,id)
        )
        if (data.code != 200) {
            throw RuntimeException(data.msg)
        }
        // Emits only after a 200 code and never reads the response payload.
        emit(true)
    }


    private fun getApi() = apiLazy.value



    /**
     * Sends the raw file with no media type and returns putUrl itself on HTTP 200, or an empty
     * string otherwise. The call blocks, so it must run off the main thread, as computeUploadUrl
     * does.
     */
    private fun putFile(file: File, putUrl: String): String {
        OkHttpClient().let {
            val putBody = RequestBody.create(null, file)
            val build = Request.Builder()
                .url(putUrl)
                .put(putBody)
                .build()
            val response = it.newCall(build).execute()
            if (response.code == 200) {
                return putUrl
            }
            return ""
        }
    }

    companion object {
        /**
         * Placed in the companion so the initializer of apiLazy can call it.
         */
        private fun createApi(): ExpressionApi {
            return RetrofitClient.retrofit.create(ExpressionApi::class.java)
        }
    }
}
