package com.torrerex.storyline.webview

/**
 * 方屏
 *
 */
class WebPadActivity : WebActivity()
