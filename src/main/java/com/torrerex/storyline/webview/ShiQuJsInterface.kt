/*
 * Gives page JavaScript a set of methods, with INTERFACE_NAME as the name to register them under:
 * close the hosting activity, show a toast, report the current page name to analytics, and read
 * device and user info. Every method acts on the activity passed to the constructor, and the two
 * info methods return JSON strings built with Gson.
 */
package com.torrerex.storyline.webview

import android.webkit.JavascriptInterface
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.launch

/**
 * javascript向安卓通信接口
 */
@Keep
class ShiQuJsInterface (val activity: ComponentActivity){

    companion object {
        const val INTERFACE_NAME = "shiquJs"
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    fun closeActivity() {
        activity.finish()
    }

    /**
     * 展示临时toast消息
     */
    @JavascriptInterface
    fun showToast(message: String) {
        CustomToastUtil.showTop(activity, message)
    }

    /**
     * js页面上报当前页面名称
     */
    @JavascriptInterface
    fun setCurrentPageName(pageName: String) {
        // JavascriptInterface calls arrive on a WebView background thread, and trackPage suspends,
        // so it is launched on the activity's lifecycle scope and is cancelled if the activity is
        // destroyed first.
        activity.lifecycleScope.launch {
            OneTrackAnalytics.trackPage(pageName)
        }
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    fun getDeviceInfo(): String {
        // Returns a JSON object with the two keys deviceId and clientInfo, both taken from
        // IdUtils.
        return GsonUtils.toJson(
            mapOf(
                "deviceId" to IdUtils.getDeviceId(),
                "clientInfo" to IdUtils.getOaidOrDeviceIdIfEmpty()
            )
        )
    }

    /**
     * Both branches emit the same five keys so the page can parse one shape. A logged-out user, or
     * a user whose fields are null, yields userId 0 and empty strings. deviceId here comes from
     * DeviceUtils, unlike getDeviceInfo, which uses IdUtils.
     */
    @JavascriptInterface
    fun getUserInfo(): String {
        val user = AccountManager.getUserInfoWithBlock()
        return if (user != null) {
            GsonUtils.toJson(
                mapOf(
                    "deviceId" to DeviceUtils.getUniqueDeviceId(),
                    "isLogin" to true,
                    "userId" to (user.userId ?: 0L),
                    "userName" to (user.userName ?: ""),
                    "userAvatar" to (user.avatarUrl ?: "")
                )
            )
        } else {
            GsonUtils.toJson(
                mapOf(
                    "deviceId" to DeviceUtils.getUniqueDeviceId(),
                    "isLogin" to false,
                    "userId" to 0L,
                    "userName" to "",
                    "userAvatar" to ""
                )
            )
        }
    }
}
