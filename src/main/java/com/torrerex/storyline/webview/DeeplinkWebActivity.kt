/*
 * Shows a full-screen WebView for a single http or https URL, opened through start, which picks
 * the tablet subclass on square screens. The WebView is created lazily the first time webView is
 * read, added to the web_root container in onCreate, and removed and destroyed in onDestroy. Links
 * with web schemes stay inside the WebView, while any other scheme is handed to the system as an
 * ACTION_VIEW intent.
 */
package com.torrerex.storyline.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.device.AppHelper
import res.IdRes
import res.LayoutRes
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity

open class DeeplinkWebActivity : WeiGuanFontScaleActivity() {

    companion object {
        fun start(context: Context, url: String) {
            val intent = Intent(
                context,
                //是否为平板
                if (AppHelper.isSquareScreen()) {
                    DeeplinkWebPadActivity::class.java
                } else {
                    DeeplinkWebActivity::class.java
                }
            )
            intent.putExtra("url", url)
            // NEW_TASK lets start be called with a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }

        /**
         * The WebView is built on the application context rather than the activity, and the
         * activity is only used to launch intents for non-web links.
         */
        private fun createWebView(activity: DeeplinkWebActivity): WebView {
            return WebView(activity.applicationContext).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.allowFileAccess = false
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        // Returning false for a null URL leaves it to the WebView's own handling.
                        if (url == null) {
                            return false
                        }
                        // http and https return false and load in place; any other scheme, for
                        // example a custom app scheme, is sent out as ACTION_VIEW and returns true
                        // so the WebView never loads it, even when no app handles it and the
                        // launch throws.
                        return if (
                            url.startsWith("http://") || url.startsWith("https://")
                        ) {
                            false
                        } else {
                            try{
                                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }catch (t: Throwable) {
                            }
                            true
                        }
                    }
                }
            }
        }
    }

    /**
     * Lazy holder, so one WebView is created on the first read of webView and then shared by
     * onCreate and onDestroy.
     */
    private val webViewHolder = lazy {
        createWebView(this)
    }

    val webView: WebView
     get()= webViewHolder.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_deeplink_web)
        // Without a network the activity closes before the WebView is ever touched.
        if (!NetworkUtils.isConnected()) {
            finish()
            return
        }
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setNavBarLightMode(this, true)
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)

        // This is the first read of webView, so the WebView is created here.
        findViewById<FrameLayout>(IdRes.web_root)!!.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))

        val url = intent.getStringExtra("url") ?: ""
        // A missing extra becomes an empty string and fails this check, so it also finishes.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            finish()
            return
        }
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // If onCreate returned early for lack of a network, this first read creates the WebView
        // here just before it is destroyed.
        findViewById<FrameLayout>(IdRes.web_root)!!.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }
}
