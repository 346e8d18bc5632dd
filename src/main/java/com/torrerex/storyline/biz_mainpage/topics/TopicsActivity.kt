/*
 * Shows a full-screen WebView page whose URL arrives in the "url" extra, but only if its host is
 * one fixed domain or a subdomain of it; otherwise the screen closes. onCreate builds and
 * configures the WebView, attaches the AndroidInterface bridge, loads the URL with ${VERSION}
 * filled in, and starts a 500 ms watchdog. If no page has started by then and no error has been
 * seen, the watchdog rebuilds the WebView, at most three times in a row. Load errors show an
 * overlay with a retry button, and a crashed render process also triggers a rebuild.
 */
package com.torrerex.storyline.biz_mainpage.topics

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.net.toUri
import androidx.core.view.updateLayoutParams

import app.binding.TopicsBinding
import app.device.AppHelper
import app.jsbridge.TopicsJsBridge
import app.res.Color2

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.base.WeiGuanActivity
import com.torrerex.dependencies.utils.CustomToastUtil

@StabilityInferred(parameters = 0)
open class TopicsActivity : WeiGuanActivity() {

    companion object {

        /**
         * Picks TopicsPadActivity on square screens and this class otherwise, and passes the URL
         * unchanged in the "url" extra.
         */
        fun launch(context: Context, url: String) {
            val activity = if (AppHelper.isSquareScreen()) {
                TopicsPadActivity::class.java
            } else {
                TopicsActivity::class.java
            }
            val intent = Intent(context, activity)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * retryCount is raised before the limit check, so timeouts 1 to 3 rebuild the WebView
         * while the fourth only logs "#4" and stops. A started page, a reported error or a
         * finishing activity skips all of this.
         */
        private fun onLoadTimeout(activity: TopicsActivity) {
            if (!activity.pageStarted && !activity.hasError && !activity.isFinishing) {
                LogUtils.w("TopicsWebView", "loadUrl timeout, retry #${++activity.retryCount} (recreate)")
                if (activity.retryCount > 3) return
                activity.recreateWebView()
            }
        }

        /**
         * 直接消耗掉 WebView 的长按事件。
         */
        private fun consumeLongClick(view: android.view.View): Boolean {
            return true
        }
    }

    private lateinit var mWebView: WebView
    private val binding by lazy {
        TopicsBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Set by onReceivedError and cleared only by the retry button; while it is set, the watchdog
     * does nothing and the error overlay stays.
     */
    private var hasError: Boolean = false
    /**
     * Cleared by scheduleTimeout and set by onPageStarted; the watchdog reads it to tell whether
     * loading began.
     */
    private var pageStarted = false
    private var retryCount = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so that every removeCallbacks call can cancel the pending
     * check.
     */
    private val timeoutTask = Runnable { onLoadTimeout(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")

        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setNavBarLightMode(this, false)
        BarUtils.setNavBarColor(this, getColor(Color2.topic_activity_bg))
        BarUtils.transparentStatusBar(this)
        setContentView(binding.root)

        // WebView 使用 applicationContext 创建
        mWebView = WebView(applicationContext).apply {
            setBackgroundColor(getColor(Color2.topic_activity_bg))
        }
        binding.webviewRoot.addView(mWebView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        configureWebView()

        // The status bar was made transparent above, so content reaches under it; the back button
        // is moved down by the bar's height to stay clear of it.
        binding.btnBack.updateLayoutParams<MarginLayoutParams> {
            topMargin += BarUtils.getStatusBarHeight()
        }

        // The fresh WebView has no history yet, so onBackPressed falls through to the default
        // handling and leaves the screen.
        if(url.isNullOrEmpty() || !isTrustedUrl(url)) {
            onBackPressed()
            return
        }

        // The bridge is attached before loadUrl so the page can use AndroidInterface from its
        // first load.
        mWebView.addJavascriptInterface(
            TopicsJsBridge(this, mWebView),
            "AndroidInterface"
        )
        // Each literal ${VERSION} in the URL becomes the app version code, so a query value of
        // ${VERSION} with version code 120 is sent as 120.
        mWebView.loadUrl(url.replace("\${VERSION}", AppUtils.getAppVersionCode().toString()))
        scheduleTimeout()
    }

    private fun isTrustedUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = url.toUri()
        val host = uri.host
        if (host == null) return false
        // A host passes if it equals the domain or ends with a dot plus the domain. A subdomain
        // such as a.<domain> passes, but a host that ends with the domain text without the dot
        // fails.
        return host == "content-host.example" || host.endsWith(".content-host.example")
    }

    /**
     * Applies settings, scroll and long-press behaviour and both clients to whatever WebView
     * mWebView currently holds, so recreateWebView can call it again for each new instance.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        mWebView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = false
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            textZoom = 100
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
        }
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        mWebView.isVerticalScrollBarEnabled = false
        mWebView.isHorizontalScrollBarEnabled = false
        mWebView.setOnLongClickListener { consumeLongClick(it) }
        mWebView.isHapticFeedbackEnabled = false

        mWebView.webChromeClient = ConsoleLogChromeClient()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                LogUtils.d("TopicsWebView", "onPageFinished url:$url")
                super.onPageFinished(view, url)
                mainHandler.removeCallbacks(timeoutTask)
                // A finished load resets the retry budget for any later timeouts.
                retryCount = 0
                if(!hasError){
                    // The overlay is hidden 300 ms later, and only if no error was reported.
                    ThreadUtils.runOnUiThreadDelayed({ binding.errorRoot.visibility = View.GONE}, 300)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtils.d("TopicsWebView", "onPageStarted url:$url")
                super.onPageStarted(view, url, favicon)
                pageStarted = true
                mainHandler.removeCallbacks(timeoutTask)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                LogUtils.w("TopicsWebView", "onReceivedError errorCode:$errorCode")
                super.onReceivedError(view, errorCode, description, failingUrl)
                hasError = true

                binding.errorRoot.visibility = View.VISIBLE
                binding.btnBack.setOnClickListener { onBackPressed() }
                binding.errorLayout.binding.ivError.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                binding.errorLayout.binding.tvTip1.setTextColor(Color.WHITE)
                binding.errorLayout.binding.tvTip2.setTextColor(Color.WHITE)
                binding.errorLayout.binding.btnRetry.setTextColor(Color.WHITE)
                // Retry clears the error flag first so that a successful reload can hide the
                // overlay in onPageFinished.
                binding.errorLayout.binding.btnRetry.setOnClickListener {
                    hasError = false
                    mWebView.reload()
                }
            }

            override fun onRenderProcessGone(view: WebView?, detail: android.webkit.RenderProcessGoneDetail?): Boolean {
                LogUtils.e("TopicsWebView", "onRenderProcessGone didCrash:$detail")
                // The dead WebView is replaced and the page reloaded. Returning true tells the
                // system the app has handled the loss, so the process is not killed.
                recreateWebView()
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) return false
                // Web links stay in this WebView. Any other scheme, such as a tel: link, goes to
                // an ACTION_VIEW intent, and if starting it throws, a toast is shown instead.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                }
                try {
                    val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                    startActivity(intent)
                } catch (e: Exception) {
                    CustomToastUtil.showTop(this@TopicsActivity, "页面不存在")
                }
                return true
            }
        }
    }

    override fun onBackPressed() {
        val webView = this.mWebView
        // Page history is walked back first; the activity handles back itself only when there is
        // no history left.
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        // The watchdog is cancelled first so it cannot rebuild a WebView during teardown. The view
        // is detached before it is destroyed.
        mainHandler.removeCallbacks(timeoutTask)
        binding.webviewRoot.removeView(mWebView)
        mWebView.removeJavascriptInterface("AndroidInterface")
        mWebView.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.w("TopicsWebView", "onResume")
        // Calls window.onPageResume only when the page defines it, so pages without this hook are
        // unaffected.
        mWebView.evaluateJavascript("javascript:if(window.onPageResume){window.onPageResume()}", null)
    }

    /**
     * 销毁旧 WebView 并创建新实例，重新加载页面。
     */
    private fun recreateWebView() {
        // Cancelling the pending check keeps a stale timeout from firing against the new instance.
        mainHandler.removeCallbacks(timeoutTask)
        // 从容器中移除旧 WebView
        binding.webviewRoot.removeView(mWebView)
        mWebView.destroy()

        // 创建全新 WebView 实例
        mWebView = WebView(applicationContext).apply {
            setBackgroundColor(getColor(Color2.topic_activity_bg))
        }
        binding.webviewRoot.addView(mWebView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        configureWebView()

        val url = intent.getStringExtra("url")
        // Repeats onCreate's load step, but an unusable URL leaves the new WebView empty instead
        // of closing the screen.
        if (url.isNullOrEmpty() || !isTrustedUrl(url)) return
        mWebView.addJavascriptInterface(TopicsJsBridge(this, mWebView), "AndroidInterface")
        mWebView.loadUrl(url.replace("\${VERSION}", AppUtils.getAppVersionCode().toString()))
        scheduleTimeout()
    }

    private fun scheduleTimeout() {
        mainHandler.removeCallbacks(timeoutTask)
        // pageStarted is reset so that the check 500 ms later only sees page starts from this
        // load.
        pageStarted = false
        // 500 毫秒后检查页面是否已开始加载
        mainHandler.postDelayed(timeoutTask, 500L)
    }
}
