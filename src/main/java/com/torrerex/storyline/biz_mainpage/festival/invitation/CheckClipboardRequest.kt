package com.torrerex.storyline.biz_mainpage.festival.invitation

import androidx.annotation.Keep

/**
 * 检查粘贴板请求
 */
@Keep
data class CheckClipboardRequest(
    val clipboardContent: String
)
