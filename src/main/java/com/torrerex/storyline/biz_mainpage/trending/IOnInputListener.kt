/*
 * Declares one callback whose holder argument defaults to null when callers leave it out.
 */
package com.torrerex.storyline.biz_mainpage.trending

/**
 * 评论弹窗监听
 */
interface IOnInputListener {
    fun onShowKeyBoardForReply(holder: SingleCommentHolder? = null)
}
