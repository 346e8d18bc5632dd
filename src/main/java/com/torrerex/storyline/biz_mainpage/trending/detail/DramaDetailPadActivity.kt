package com.torrerex.storyline.biz_mainpage.trending.detail

/**
 * 短剧详情平板专用入口，与手机版共用同一实现。
 */
class DramaDetailPadActivity : DramaDetailActivity()
