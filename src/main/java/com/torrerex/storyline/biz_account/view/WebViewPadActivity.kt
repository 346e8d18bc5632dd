package com.torrerex.storyline.biz_account.view

/**
 * WebViewPadActivity - 平板端WebView页面
 *
 * 说明：
 * - 继承自WebViewActivity，复用WebView的核心功能。
 */
class WebViewPadActivity : WebViewActivity()
