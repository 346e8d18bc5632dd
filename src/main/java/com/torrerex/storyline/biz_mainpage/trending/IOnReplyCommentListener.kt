/*
 * Declares one callback taking a CommentReplyEntity; SingleCommentHolder exposes an instance as
 * onReplyCommentListenerInHolder.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity

/**
 * 回复评论监听
 */
interface IOnReplyCommentListener {
    fun sendReplyComment(comment: CommentReplyEntity)
}
