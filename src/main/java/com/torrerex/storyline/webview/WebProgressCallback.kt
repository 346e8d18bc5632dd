package com.torrerex.storyline.webview

import androidx.annotation.Keep

/**
 * WebView 加载进度回调接口
 * <p>
 * 用于监听 WebView 页面加载进度变化
 *
 */
@Keep
interface WebProgressCallback {
    /**
     * 加载进度变化回调
     *
     */
    fun onProgressChanged(progress: Int)
}
