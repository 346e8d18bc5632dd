/*
 * Connects page script in a WebView to native features of the hosting TopicsActivity: showing
 * toasts, reporting status-bar size and client details, going back, changing and querying the
 * drama collection, and sending analytics events. Android calls these methods on a WebView
 * background thread, not the UI thread. UI work is therefore posted to Dispatchers.Main.
 * Collection writes and tracking are launched fire-and-forget on Dispatchers.IO, so script gets no
 * result back from them. Only the favorite query blocks and hands its answer straight back.
 */
package app.jsbridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.topics.TopicsActivity
import app.collect.CollectAndHistoryManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class TopicsJsBridge(
    private val activity: TopicsActivity,
    private val webView: WebView
) {

    @JavascriptInterface
    fun showToast(message: String) {
        CustomToastUtil.showTop(activity, message)
    }

    /**
     * 1. 获取状态栏高度 (单位: dp)
     */
    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        // BarUtils获取的是px，需要转换为dp才能在H5中正确使用
        return (BarUtils.getStatusBarHeight() / activity.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 2. 返回上一页
     */
    @JavascriptInterface
    fun goBack() {
        // 必须在主线程执行UI操作
        CoroutineScope(Dispatchers.Main).launch {
            activity.onBackPressed()
        }
    }

    /**
     * 5. 返回设备、用户相关信息
     */
    @JavascriptInterface
    fun getClientInfo(): String {
        val userInfo = AccountManager.getUserInfoWithBlock()
        // A missing user info, such as a logged-out user, is reported as userId 0 rather than
        // null.
        val userId = userInfo?.userId ?: 0L
        // The values mix strings and numbers, so Gson writes them as one flat JSON object; channel
        // is always sent as an empty string.
        val info = mapOf(
            "clientInfo" to IdUtils.getOaidOrDeviceIdIfEmpty(),
            "versionCode" to AppUtils.getAppVersionCode(),
            "versionName" to AppUtils.getAppVersionName(),
            "deviceId" to DeviceUtils.getUniqueDeviceId(),
            "channel" to "", // 留空
            "userId" to userId
        )
        // The bridge can only return primitives and strings, so the map goes back to script as
        // JSON text.
        return GsonUtils.toJson(info)
    }

    /**
     * 6. 收藏返回倒推收藏剧集列表的页码
     * @param dramaId 剧ID
     * @param episodeNum 集数
     * @param isCollecting 表示收藏
     */
    @JavascriptInterface
    fun favoriteDrama(dramaId: String, episodeNum: Int, isCollecting: Boolean) {

        // Each call builds a new scope that nothing cancels or awaits, so a failure here never
        // reaches the page.
        CoroutineScope(Dispatchers.IO).launch {
            if (isCollecting) {
                // Collecting adds dramaId at episode 1 with a collect count of episodeNum + 1;
                // uncollecting cancels the collect of dramaId.
                CollectAndHistoryManager.fetchVideoPage(dramaId, "", 1, episodeNum + 1)
            } else {
                CollectAndHistoryManager.cancelCollect(dramaId, "")
            }
        }
    }

    /**
     * 7. 查询收藏状态
     * @param dramaId 剧ID
     */
    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun isFavoritedDrama(dramaId: String): Boolean {
        // runBlocking parks the bridge thread until isFollowing finishes, which lets script
        // receive a plain boolean without blocking the UI thread.
        return runBlocking {
            CollectAndHistoryManager.isFollowing(dramaId)
        }
    }

    @JavascriptInterface
    fun trackEvent(eventName: String, params: String) {
        // Any exception thrown while reading context, parsing or merging falls back to tracking
        // the event name with no parameters.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // This is read before parsing so that native page context can overwrite whatever
                // the page sent.
                val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                // 1. 新建事件参数Map
                val newEventParams = mutableMapOf<String, Any>()

                // 2. 用用户传入的参数覆盖
                newEventParams.putAll(GsonUtils.fromJson(params, object : TypeToken<Map<String, Any>>() {}.type))

                // 3. 【核心逻辑】如果原生上下文存在，则用它的值来确保 page 和 from_page 的正确性
                lastPageInfo?.let {
                    // Native values win over page-supplied ones. For example, params
                    // {"page":"h5","id":3} with a native page of "topics" tracks page "topics" and
                    // id 3.0, since Gson reads untyped numbers as Double.
                    it["page"]?.let { pageName ->
                        newEventParams["page"] = pageName
                    }
                    it["from_page"]?.let { fromPageName ->
                        newEventParams["from_page"] = fromPageName
                    }
                }

                // 4. 将这个最终处理好的Map传递出去
                OneTrackAnalytics.track(eventName, newEventParams)
            } catch (e: Exception) {
                // 如果JSON解析失败，等情况，就以基础埋点为准（即event_name有值，其它为空）
                OneTrackAnalytics.track(eventName, emptyMap())
            }
        }
    }

    @JavascriptInterface
    fun trackPage(page: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // The page name is recorded off the calling bridge thread.
            OneTrackAnalytics.trackPage(page)
        }
    }
}
