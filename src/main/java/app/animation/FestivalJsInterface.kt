/*
 * Bridges a festival web page in a WebView to the native app. The page calls the annotated
 * methods, which do not run on the main thread, so UI work is posted to Main through new coroutine
 * scopes. User data goes back to the page as a script that calls window.onGetUserInfo if the page
 * defines it. This happens on request and, after registerLoginListener, on every login. Pair
 * registration with unregisterLoginListener so the account manager releases the listener.
 */
package app.animation

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.device.AppHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.festival.FestivalShareLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FestivalJsInterface(
    private val activity: FestivalActivity,
    private val webView: WebView
) {
    /**
     * Kept so unregisterLoginListener can pass the same object back; it is not cleared after
     * unregistering.
     */
    private var loginStateListener: AccountManager.OnLoginStateChanged? = null

    @JavascriptInterface
    fun back() {
        // onBackPressed touches the UI, so it is posted to Main instead of running on the bridge
        // thread.
        CoroutineScope(Dispatchers.Main).launch { activity.onBackPressed() }
    }

    fun registerLoginListener() {
        loginStateListener = object : AccountManager.OnLoginStateChanged {
            override fun onChanged(info: UserInfo?) {
                // A logout delivers null and sends nothing, so the page only hears about logins.
                if (info != null) {
                    getUserInfo()
                }
            }
        }.also {
            AccountManager.registerLoginStateChanged(it)
        }
    }

    fun unregisterLoginListener() {
        loginStateListener?.let {
            AccountManager.unRegisterLoginStateChanged(it)
        }
    }

    @JavascriptInterface
    fun getClientInfo(): String {
        val params = mapOf(
            "clientInfo" to IdUtils.getOaidOrDeviceIdIfEmpty(),
            "versionCode" to AppUtils.getAppVersionCode(),
            "versionName" to AppUtils.getAppVersionName(),
            "deviceId" to DeviceUtils.getUniqueDeviceId(),
            "channel" to "",
            "userId" to (AccountManager.getUserInfoWithBlock()?.userId ?: 0L)
        )
        return GsonUtils.toJson(params)
    }

    @JavascriptInterface
    fun getUserInfo() {
        CoroutineScope(Dispatchers.Main).launch {
            val userInfo = AccountManager.getUserInfo()
            val jsCode = (if (userInfo != null) {
                val params = mapOf(
                    "isLogin" to true,
                    "userId" to "${userInfo.userId}",
                    "userName" to userInfo.userName,
                    "userAvatar" to userInfo.avatarUrl
                )
                GsonUtils.toJson(params)
            } else {
                val params = mapOf(
                    "isLogin" to false,
                    "userId" to "",
                    "userName" to "",
                    "userAvatar" to ""
                )
                GsonUtils.toJson(params)
            })
            // The JSON is placed inside a single-quoted JS string literal, so escape it for that context
            val escaped = jsCode.replace("\\", "\\\\").replace("'", "\\'")

            // The guard means a page without the callback gets no call and no script error.
            val code = "javascript:if(window.onGetUserInfo){window.onGetUserInfo(JSON.parse('$escaped'))}"
            webView.evaluateJavascript(code, null)
        }
    }

    @JavascriptInterface
    fun openInBrowser(url: String) {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        // A null scheme, as in a relative path, also fails this test. Only absolute http or https
        // links reach the browser, so javascript: or intent: links are dropped.
        if (scheme != "http" && scheme != "https") {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        activity.startActivity(intent)
    }

    @JavascriptInterface
    fun openShare(title: String, description: String, shareUrl: String) {
        AppHelper.runDelayed("festival-open-share") {
            launchShare(title, description, shareUrl)
        }
    }

    private fun launchShare(title: String, description: String, shareUrl: String) {
        // The share layout is created with the activity as its context and shown from the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            activity.showShareLayout(
                FestivalShareLayout(
                    title = title,
                    description = description,
                    shareUrl = shareUrl,
                    context = activity
                )
            )
        }
    }
}
