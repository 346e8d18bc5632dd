package com.torrerex.storyline.biz_account

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.torrerex.storyline.biz_account.view.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import res.R

/** The terms page: it loads the page that the caller names; offline, a failed page gives way to the no-network view, whose retry loads it again. */
@RunWith(AndroidJUnit4::class)
class WebViewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun loadsTheNamedPageAndOfflineOffersARetry() {
        Utils.init(app)
        MMKV.initialize(app)
        val intent = Intent(app, WebViewActivity::class.java).putExtra("TITLE", "用户协议").putExtra("URL", "https://api.service.example/terms")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The WebView is not in the layout itself; it is the first child of the webview container.
        val webView = page.findViewById<ViewGroup>(R.id.webview)!!.getChildAt(0) as WebView
        assertEquals("https://api.service.example/terms", shadowOf(webView).lastLoadedUrl)

        // Marks the active network as disconnected Wi-Fi, so the failure below is met while
        // offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        )
        // isForMainFrame is true, so the error is for the page itself.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://api.service.example/terms")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Robolectric's WebView loads nothing, so the error is delivered by calling the activity's
        // client directly.
        shadowOf(webView).webViewClient.onReceivedError(webView, mainFrame, object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
        })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.no_network_view)!!.visibility)
        assertEquals(View.GONE, webView.visibility)

        page.findViewById<View>(R.id.no_network_retry)!!.performClick()
        assertEquals(View.GONE, page.findViewById<View>(R.id.no_network_view)!!.visibility)
        // After the retry the WebView is INVISIBLE, not VISIBLE.
        assertEquals(View.INVISIBLE, webView.visibility)
    }
}
