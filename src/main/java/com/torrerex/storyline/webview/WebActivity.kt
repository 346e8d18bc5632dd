/*
 * Hosts a WebView that loads a URL from the launching intent, tints the root view and status bar
 * to match the page, and shows a retry view when the main frame fails. onCreate reads the extras
 * before setupWebView so the chrome client receives purpose, then loads the page. The
 * WebViewClient drives the shared hasErrorOccurred flag: onPageStarted clears it, a main-frame
 * error sets it, and onPageFinished restores the WebView and reads the theme colour only while it
 * is false. Navigation to another host, and any non-http scheme, is passed to other apps through
 * intents.
 */
package com.torrerex.storyline.webview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.binding.WebLayoutBinding
import app.device.AppHelper
import res.Strings
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * 定制页
 *
 */
open class WebActivity : WeiGuanFontScaleActivity() {

    lateinit var binding: WebLayoutBinding

    val tag = "WebActivity"

    /**
     * The getter reads binding on every call, so using webView before onCreate inflates it throws
     * UninitializedPropertyAccessException.
     */
    val webView get() = binding.webView

    var url: String? = null
    /**
     * Filled by readIntentExtras and passed into ShiquWebChromeClient; it is empty when the extra
     * is absent.
     */
    var purpose: String = ""
    //标记 webView 加载是否已失败过
    private var hasErrorOccurred = false
    var chromeClient: ShiquWebChromeClient? = null

    override fun onBackPressed() {
        // Back first steps through WebView history and clears the cache before each step; the
        // activity closes only when no history is left.
        if (webView.canGoBack()) {
            webView.clearCache(true)
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setupWebView, which hands purpose to the chrome client, and before
        // loadInitialUrl, which needs url.
        readIntentExtras()
        configureStatusBar()
        binding = WebLayoutBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setupWebView()
        bindRetryButton()
        loadInitialUrl()
    }

    override fun onDestroy() {
        // The chrome client is torn down first, then the WebView is detached from its parent and
        // destroyed before the activity finishes its own teardown.
        chromeClient?.destory()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the activity lifecycle so the WebView pauses and resumes its own processing
        // along with the screen.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    private fun configureStatusBar() {
        window.statusBarColor = Color.TRANSPARENT
        setLightStatusBar(true)
    }

    fun setLightStatusBar(isLightMode: Boolean) {
        // 使用AndroidX WindowInsetsControllerCompat API设置状态栏文字颜色
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // true gives dark status bar icons, which suit a light background.
        windowInsetsController.isAppearanceLightStatusBars = isLightMode  //true 表示浅色模式，需要深色状态栏文字
    }

    private fun setupWebView() = webView.run {
        setBackgroundColor(Color.WHITE)
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = false
            // 支持双指缩放
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // Together with loadWithOverviewMode, the page is laid out at its viewport width and
            // zoomed out to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        // The instance is kept in chromeClient so onDestroy can call destory on it.
        chromeClient = ShiquWebChromeClient(this@WebActivity, purpose)
        webChromeClient = chromeClient

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.i(this@WebActivity.tag, "onPageFinished called, url: $url, hasErrorOccurred: $hasErrorOccurred")
                // 如果之前已发生错误，不进行恢复
                if (hasErrorOccurred) {
                    Log.i(this@WebActivity.tag, "onPageFinished ignored due to previous error")
                    return
                }
                // The 100 ms wait runs on lifecycleScope, so it is cancelled if the activity is
                // destroyed first.
                lifecycleScope.launch {
                    delay(100.milliseconds)
                    //加载完成后需要重置UI
                    hideNetworkErrorView()
                }
                detectThemeColor(view)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Clearing the cache here makes every navigation fetch fresh content, and
                // resetting the flag lets a new load, including a retry, hide the error view when
                // it finishes.
                super.onPageStarted(view, url, favicon)
                // 清除缓存
                webView.clearCache(true)
                // 重置错误标记
                hasErrorOccurred = false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.i(
                    this@WebActivity.tag,
                    "onReceivedError called, isForMainFrame: ${request?.isForMainFrame}, error: $error"
                )
                // 仅在主资源请求错误时显示网络异常
                if (request?.isForMainFrame == true) {
                    // The flag stops the onPageFinished that follows this failed load from
                    // bringing the WebView back.
                    hasErrorOccurred = true
                    showNetworkErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri = request?.url ?: return false
                // Main-frame http or https navigations whose host differs, ignoring case, from the
                // host of the starting url are opened outside the app.
                if (request.isForMainFrame && uri.scheme?.lowercase() in setOf("http", "https") &&
                    !uri.host.equals(Uri.parse(this@WebActivity.url.orEmpty()).host, ignoreCase = true)
                ) {
                    return openExternalUrl(uri)
                }
                // openNonHttpUrl returns false for http and https, so same-host pages and
                // sub-frame navigations load in the WebView; other schemes are dispatched and
                // return true.
                return openNonHttpUrl(uri)
            }
        }

        // Exposed to page scripts under the name shiquJs, and available to pages loaded after this
        // call.
        addJavascriptInterface(ShiQuJsInterface(this@WebActivity), "shiquJs")
    }

    private fun detectThemeColor(view: WebView?) {
        view ?: return
        // The script first uses a meta theme-color written as #rrggbb, as #rgb (#abc becomes
        // #aabbcc) or as rgb()/rgba(), then the body's computed background; a fully transparent
        // rgba or any exception gives an empty string. rgbToHex turns rgb(255, 0, 0) into #ff0000.
        val script = """(function(){
                try {
                    function rgbToHex(rgb){
                        if (!rgb) return '';
                        var m = rgb.match(/^rgba?\((\d+)[, ]+(\d+)[, ]+(\d+)(?:[, ]+([\d.]+))?\)/);
                        if (!m) return '';
                        if (m[4] !== undefined && parseFloat(m[4]) === 0) return ''; // 完全透明视为无效
                        var r = parseInt(m[1]).toString(16).padStart(2,'0');
                        var g = parseInt(m[2]).toString(16).padStart(2,'0');
                        var b = parseInt(m[3]).toString(16).padStart(2,'0');
                        return '#' + r + g + b;
                    }
                    var meta = document.querySelector('meta[name="theme-color"]');
                    if (meta && meta.content) {
                        var c = meta.content.trim();
                        if (/^#[0-9a-fA-F]{6}$/.test(c)) return c;
                        if (/^#[0-9a-fA-F]{3}$/.test(c)) {
                            return '#' + c[1]+c[1]+c[2]+c[2]+c[3]+c[3];
                        }
                        var hex = rgbToHex(c);
                        if (hex) return hex;
                    }
                    if (document.body) {
                        var bg = window.getComputedStyle(document.body).backgroundColor;
                        var hex = rgbToHex(bg);
                        if (hex) return hex;
                    }
                    return '';
                } catch (e) { return ''; }
            })();""".trimIndent()
        // The result comes back JSON-encoded, so a string value arrives wrapped in double quotes.
        view.evaluateJavascript(script) { result -> syncStatusBarColor(result) }
    }

    private fun syncStatusBarColor(rawColor: String?) {
        // For example, "\"#336699\"" becomes #336699, while a null result or an empty JSON string
        // "\"\"" becomes null.
        val colorValue = rawColor?.trim()?.removeSurrounding("\"")?.takeIf { it.isNotEmpty() }
        // parseColor throws on formats it does not know; runCatching turns that into null, which
        // leads to the white fallback.
        val targetColor = colorValue?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        if (targetColor != null) {
            Log.i(tag, "syncStatusBarColor: applied $colorValue")
            applyThemeColor(targetColor)
        } else {
            Log.i(tag, "syncStatusBarColor: no theme color, fallback to white")
            applyThemeColor(Color.WHITE)
        }
    }

    /**
     * The colour is painted on the layout root, and its brightness decides the status bar icon
     * tone.
     */
    fun applyThemeColor(color: Int) {
        binding.rootView.setBackgroundColor(color)
        val isLight = isLightColor(color)
        setLightStatusBar(isLight)   // true 为浅色，需设为深色状态栏
    }

    private fun isLightColor(color: Int): Boolean {
        val r = Color.red(color) / 255.0
        val g = Color.green(color) / 255.0
        val b = Color.blue(color) / 255.0
        // Weighted sum of the channels: white gives 1.0 (light, so dark icons), mid grey
        // 128,128,128 gives about 0.50 (dark), and pure green gives about 0.72 (light).
        val luminance = 0.2126 * r + 0.7152 * g + 0.0722 * b
        return luminance > 0.6
    }

    fun openNonHttpUrl(uri: Uri): Boolean {
        // A URI with no scheme returns false, so the WebView handles it itself.
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme in setOf("http", "https")) {
            return false
        }
        try {
            // intent: URIs become full Intents; clearing component and selector leaves the target
            // to be resolved from action, data and the added category alone.
            val intent = if (scheme == "intent") {
                Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).apply {
                    // 仅允许可由浏览器打开的目标，避免网页指定任意组件
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } else {
                // Other schemes are offered to any app that declares it can view them.
                Intent(Intent.ACTION_VIEW, uri)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (throwable: Throwable) {
            Log.w(tag, "open non-http url failed: $uri", throwable)
            // When no app can take the intent, a browser_fallback_url extra carried by the parsed
            // URI is loaded in this WebView; without one, nothing further happens.
            val fallbackUrl = runCatching {
                val parsed = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                parsed.getStringExtra("browser_fallback_url")
            }.getOrNull()
            if (!fallbackUrl.isNullOrEmpty()) {
                webView.loadUrl(fallbackUrl)
            }
        }
        // Returns true even after a failure, so the WebView never tries to load the non-http URI
        // itself.
        return true
    }

    private fun openExternalUrl(uri: Uri): Boolean {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (throwable: Throwable) {
            Log.w(tag, "open external url failed: $uri", throwable)
        }
        // Returns true even when no app opened the link, so pages on another host never load in
        // this WebView.
        return true
    }

    private fun bindRetryButton() {
        binding.noNetworkRetry.setOnClickListener {
            onRetryClick(this, it)
        }
    }

    private fun readIntentExtras() {
        url = intent.getStringExtra(EXTRA_URL)
        purpose = intent.getStringExtra(EXTRA_PURPOSE).orEmpty()
    }

    private fun loadInitialUrl() {
        // A missing or empty url leaves the WebView blank and the error view hidden.
        if (!url.isNullOrEmpty()) {
            // 重置错误标记
            hasErrorOccurred = false
            // White is set first so the root and status bar have a defined colour until
            // detectThemeColor replaces it.
            applyThemeColor(Color.WHITE)
            webView.loadUrl(url!!)
        }
    }

    private fun showNetworkErrorView() {
        Log.i(tag, "showNetworkError")
        webView.visibility = View.GONE
        binding.noNetworkView.visibility = View.VISIBLE
        // The error view always sits on white, whatever colour the failed page had applied.
        applyThemeColor(Color.WHITE)
    }

    private fun hideNetworkErrorView() {
        webView.visibility = View.VISIBLE
        binding.noNetworkView.visibility = View.GONE
    }

    companion object {

        /**
         * WebPadActivity is chosen when AppHelper.isSquareScreen() is true; a null purpose is
         * stored as empty, and NEW_TASK lets callers pass a context that is not an activity.
         */
        fun start(context: Context, url: String, purpose: String?) {
            val intent = Intent(
                context,
                if (AppHelper.isSquareScreen()) WebPadActivity::class.java else WebActivity::class.java
            ).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_PURPOSE, purpose.orEmpty())
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private const val EXTRA_URL = "url"
        private const val EXTRA_PURPOSE = "purpose"

        fun onRetryClick(activity: WebActivity, view: View) {
            // The WebView stays invisible until a reload finishes without a main-frame error, at
            // which point onPageFinished shows it and hides the error view.
            activity.webView.visibility = View.INVISIBLE
            if (!NetworkUtils.isConnected()) {
                // Offline, the retry shows a toast and leaves the error view in place without
                // reloading.
                CustomToastUtil.showTop(activity, Strings.hint_no_network)
                return
            } else {
                //清除缓存，加载页，会回调 onPageFinished，再次检查网络异常内容显示状态
                activity.webView.clearCache(true)
                activity.webView.reload()
            }
        }
    }
}
