/*
 * Refetches playback info for one episode after its play URL fails with 403 and returns the
 * clarity list to play. getEncryptedUrl turns every failure into a DecryptUrlException.
 * handle403Error requires a non-empty default list and prefers a non-empty H.264 list.
 */
package app.repository

import android.util.Log
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.RespDramaInfo
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import app.crypto.DecryptUrlException
import app.drama.api.DramaApi
import kotlinx.coroutines.sync.Mutex

/**
 * 处理视频播放地址的 403 错误，重新获取播放地址
 */
class IdleTracker {
    private val api: DramaApi = RetrofitClient.retrofit.create(DramaApi::class.java)
    private val mutex = Mutex()
    private var lastUrl: String = ""

    /**
     * 获取加密URL
     */
    suspend fun getEncryptedUrl(oneId: String, playOrder: Int, quality: String, priority: String): RespDramaInfo {
        return try {
            val res = api.getDetail(priority, quality, oneId, playOrder)
            // Missing data throws EmptyKeyException inside the try, and the next catch rethrows it
            // unchanged instead of wrapping it.
            res.data ?: throw DecryptUrlException.EmptyKeyException()
        } catch (e: DecryptUrlException) {
            throw e
        } catch (e: Exception) {
            Log.e("Video403Repository", "getEncryptedUrl: 获取加密URL异常", e)
            // Other errors are logged and wrapped with oneId and playOrder.
            throw DecryptUrlException.UrlFetchException(oneId, playOrder, e)
        }
    }

    /**
     * 处理403错误，返回新的URL
     */
    suspend fun handle403Error(
        oneId: String, playOrder: Int,
        quality: String, priority: String = ""
    ): List<VideoClarity> {
        Log.d("Video403Repository", "handle403Error: 开始处理403错误，oneId=$oneId, playOrder=$playOrder")

        val info = getEncryptedUrl(oneId, playOrder, quality, priority)
        // Checked before the H.264 fallback, so an empty default list fails even when an H.264
        // list exists.
        if (info.videoClarityList.isNullOrEmpty()) {
            throw DecryptUrlException.EmptyKeyException()
        }
        Log.d("Video403Repository", "handle403Error: 解密成功")
        // H.264 列表为空时退回到默认清晰度列表
        val h264ClarityList = info.video264ClarityList ?: emptyList()
        // An H.264 list that is null or empty gives the default list. Two H.264 entries are
        // returned instead. The !! relies on the check above.
        return h264ClarityList.ifEmpty { info.videoClarityList!! }
    }

    companion object
}
