/*
 * Submits user feedback with optional images. Each image path is MD5-hashed, a signed upload URL
 * for that hash is fetched, and the file is PUT to that URL. uploadPhotos runs this over the whole
 * list. feedback launches it in viewModelScope, then posts the results together with device and
 * account identifiers. The callback runs only when the feedback call returns without throwing.
 */
package com.torrerex.storyline.biz_mainpage.main.feedback

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.EncryptUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.ReqFeedbackUpload
import com.torrerex.storyline.base_data.video.entity.FeedbackData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import search.SearchApi
import java.io.File

class FeedbackViewModel : ViewModel() {
    val apiService: SearchApi = RetrofitClient.retrofit.create(SearchApi::class.java)

    /**
     * Blocks on the network call, so it must run off the main thread. It returns the URL on HTTP
     * 200 and an empty string otherwise, and it lets exceptions propagate.
     */
    internal fun requestFdsUpload(
        content: File,
        preFdsSignatureUrl: String
    ): String {
        val httpClient = OkHttpClient()
        // 将图片文件转换为 RequestBody 对象
        val requestBody = RequestBody.create(null, content)

        // 创建 PUT 请求对象
        val request = Request.Builder().url(preFdsSignatureUrl).put(requestBody).build()

        // 发送请求
        val response = httpClient.newCall(request).execute()
        // 检查响应码
        if (response.code == 200) {
            return preFdsSignatureUrl
        } else {
            return ""
        }
    }

    /**
     * 发起反馈
     */
    fun feedback(
        oneId: String,
        content: String,
        imageUrls: SnapshotStateList<String>,
        callback: (String) -> Unit
    ) {
        // Images are uploaded before the feedback is built, so imagesUrl holds only the results
        // uploadPhotos returns.
        viewModelScope.launch {
            val uploads = uploadPhotos(imageUrls)
            // userId becomes the text "null" when getUserInfo returns null, because toString is
            // called on a nullable value.
            val data = FeedbackData(
                oaid = IdUtils.getOaidOrDeviceIdIfEmpty(),
                userId = AccountManager.getUserInfo()?.userId.toString(),
                deviceId = IdUtils.getDeviceId(),
                oneId = oneId,
                feedbackType = "其他",
                feedbackContent = content,
                imagesUrl = uploads,
                vertPoster = "",
            )
            runCatching {
                apiService.feedback(data)
            }.onSuccess {
                // Any non-200 code forwards the server's msg instead of the fixed confirmation
                // text.
                callback.invoke(if (it.code == 200) "收到反馈，将为你优化推荐效果" else it.msg)
            }.onFailure { }
        }
    }

    // 上传图片MD5的PreUri
    suspend fun uploadPhoto(path: String) = withContext(Dispatchers.IO) {
        try {
            val md5 = EncryptUtils.encryptMD5File2String(path)
            val res = apiService.feedbackUpLoadUri(
                ReqFeedbackUpload(listOf(md5))
            )
            // A hash missing from the response leaves an empty URL, which OkHttp rejects when
            // building the request, so the catch returns null.
            val url: String =
                (res.data as Map<String, String>?)?.get(md5) ?: ""
            withContext(Dispatchers.IO) {
                requestFdsUpload(File(path), url)
            }
            return@withContext md5
        } catch (e: Exception) {
            return@withContext null
        }
    }

    /**
     * FeedbackItemsLoader, given the paths and this view model, is the block run on the IO
     * dispatcher.
     */
    suspend fun uploadPhotos(list: List<String>): List<String> =
        withContext(Dispatchers.IO, FeedbackItemsLoader(list, this))

}
