package com.torrerex.storyline.biz_mainpage.download.activity

/**
 * 下载管理 - 主页面 - 平板
 */
class DownloadManagerPadActivity : DownloadManagerActivity()
