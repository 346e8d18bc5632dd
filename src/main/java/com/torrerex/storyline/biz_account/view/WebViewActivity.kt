/*
 * Shows a titled page from a URL passed in the launching intent, with a Compose header and a
 * WebView created in code inside a FrameLayout. start picks the activity class by screen shape and
 * passes the title and URL as extras. onCreate reads them, builds the header, attaches the WebView
 * and its client, then calls resetState to start loading. The client and resetState share
 * hasErrorOccurred: onPageStarted clears it, and onReceivedError sets it and shows the no-network
 * view, but only when the main frame fails while offline. onPageFinished reveals the WebView only
 * when the flag is clear; the retry button reruns resetState, and onDestroy detaches and destroys
 * the WebView.
 */
package com.torrerex.storyline.biz_account.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.device.AppHelper
import app.res.Color2
import account.impl.R
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import ui.WindowStyler

open class WebViewActivity : WeiGuanFontScaleActivity() {
    
    companion object {
        /**
         * Picks WebViewPadActivity when AppHelper.isSquareScreen returns true and this class
         * otherwise; the extra keys "TITLE" and "URL" must match the ones onCreate reads.
         */
        fun start(context: Context, title: String, url: String) {
            // 根据屏幕类型选择对应的Activity
            val targetActivity = if (AppHelper.isSquareScreen()) {
                WebViewPadActivity::class.java
            } else {
                WebViewActivity::class.java
            }
            val intent = Intent(context, targetActivity)
            intent.putExtra("TITLE", title)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null if building the WebView throws, so every use goes through a safe call.
     */
    private var webView: WebView? = null
    /**
     * True only after a main-frame error while offline; while set, onPageFinished leaves the
     * WebView hidden.
     */
    private var hasErrorOccurred = false
    private var url: String? = null

    /**
     * Does nothing when url is null or empty, for example when the activity is launched without a
     * "URL" extra. Otherwise it hides the error view and keeps the WebView invisible until
     * onPageFinished calls showWebView.
     */
    fun resetState() {
        url?.takeIf { it.isNotEmpty() }?.let { validUrl ->
            // 重置错误标志
            hasErrorOccurred = false
            // 隐藏无网络视图
            findViewById<android.view.View>(R.id.no_network_view)!!.visibility = android.view.View.GONE
            // 加载完成前先隐藏WebView
            webView?.visibility = android.view.View.INVISIBLE
            // 开始加载页面
            webView?.loadUrl(validUrl)
        }
    }

    fun initRetryButton() {
        // The !! throws if no_network_retry is missing from the layout, so this must run after
        // setContentView.
        findViewById<android.view.View>(R.id.no_network_retry)!!.setOnClickListener {
            resetState()
        }
    }

    private fun showNetworkError() {
        Log.i("WebViewActivity", "showNetworkError")
        // 加载页面失败后，显示错误页面
        webView?.visibility = android.view.View.GONE
        findViewById<android.view.View>(R.id.no_network_view)!!.visibility = android.view.View.VISIBLE
    }

    private fun showWebView() {
        Log.i("WebViewActivity", "showWebView")
        // 加载页面成功后，显示WebView
        webView?.visibility = android.view.View.VISIBLE
        findViewById<android.view.View>(R.id.no_network_view)!!.visibility = android.view.View.GONE
    }

    @SuppressLint("RememberReturnType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, and an empty URL makes resetState skip loading.
        val title = intent?.getStringExtra("TITLE") ?: ""
        url = intent?.getStringExtra("URL") ?: ""

        // Must come before every findViewById below, because each lookup is force-unwrapped.
        setContentView(R.layout.activity_webview)
        WindowStyler.applyStyle(this)

        // 使用 Compose 构建顶部 UI
        findViewById<ComposeView>(R.id.top_action)!!.setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.White,
            ) {
                val density = LocalDensity.current
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(id = Color2.color_0xFFF7F7F7)),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The back button sits at the start of the row, and the title column spans the
                    // full width, so the title is centred across the whole bar.
                    Box(
                        modifier = Modifier
                            .padding(top = 10.08.dp)
                            .fillMaxWidth()
                            .height(64.dp)
                            .padding(horizontal = 20.dp)
                    ) {
                        IconButton(
                            onClick = { onBackPressedDispatcher.onBackPressed() },
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .size(40.dp)
                                .padding(6.dp)
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = ""
                            )
                        }

                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = title + "条款",
                                color = Color.Black,
                                fontSize = 20.sp,
                                lineHeight = 27.sp
                            )
                        }
                    }
                }
            }
        }

        // 初始化WebView
        try {
            val container = findViewById<FrameLayout>(R.id.webview)!!
            // Built with applicationContext and sized to fill the webview container.
            val wv = WebView(applicationContext)
            container.addView(wv, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            wv.settings.javaScriptEnabled = false

            // For a normal load the order is onPageStarted, which clears the flag, then any
            // onReceivedError, then onPageFinished, which checks the flag.
            wv.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.i("WebViewActivity", "onPageFinished called, url: $url, hasErrorOccurred: $hasErrorOccurred")
                    // 只有在没有发生错误时才显示WebView
                    if (!hasErrorOccurred) {
                        showWebView()
                    } else {
                        Log.i("WebViewActivity", "onPageFinished ignored due to previous error")
                    }
                }

                // Clearing the flag here keeps an error from an earlier load from hiding the new
                // page.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // 页面开始加载时，重置错误标志
                    hasErrorOccurred = false
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    Log.i("WebViewActivity", "onReceivedError called, isForMainFrame: ${request?.isForMainFrame}, error: $error")
                    // A failed subresource, or a main-frame failure while NetworkUtils reports a
                    // connection, is only logged; the flag stays clear, so onPageFinished still
                    // shows the WebView.
                    if (request?.isForMainFrame == true && !NetworkUtils.isConnected()) {
                        // 只有网络访问不可用时才显示无网络页面
                        hasErrorOccurred = true
                        showNetworkError()
                    }
                }
            }
            webView = wv
            resetState()
        } catch (e: Exception) {
            // Any exception while creating or configuring the WebView shows this toast and closes
            // the activity.
            Toast.makeText(this, "WebView 不可用，请尝试更新系统 WebView", Toast.LENGTH_SHORT).show()
            finish()
        }
        // Runs even after finish() in the catch block; the layout is already set, so the lookup
        // still succeeds.
        initRetryButton()
    }

    override fun onDestroy() {
        // Removes the WebView from its container before destroying it; the safe calls skip both
        // steps when creation failed.
        val parent = webView?.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView?.destroy()
        super.onDestroy()
    }
}
