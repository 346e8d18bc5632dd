/*
 * Drives one reply row. It shows the reply text, the like state and like count, and a reply-to
 * name, and it flips the like locally when the heart is tapped. Setting isLiked redraws the heart
 * and count through refreshView, and setting likeCount rewrites the count text. Setting
 * commentReplyData fills all of these plus the name. A tap on the text hands the parent
 * SingleCommentHolder to the input listener.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.databinding.CommentReplyBinding

open class CommentReplyHolder(view: View, private val mParentHolder: SingleCommentHolder): RecyclerView.ViewHolder(view) {
    companion object {
        const val TAG = "CommentReplyHolder"
    }

    private val commentReplyBinding: CommentReplyBinding
    /**
     * This block runs before the property initializers below it. Those initializers then set the
     * backing fields of isLiked and likeCount to false and 0 without calling their setters, so the
     * views keep what initViewValue drew until the next assignment.
     */
    init {
        commentReplyBinding = CommentReplyBinding.bind(view)

        initViewValue()
        initViewEvent()
    }

    // 点赞状态
    var isLiked: Boolean = false
        set(value) {
            field = value
            refreshView()
        }
    // 点赞数量
    var likeCount: Int = 0
        set(value) {
            field = value
            commentReplyBinding.tvCommentLikeCount.text = field.toString()
        }
    // 输入回调
    var onInputListenerCommentReplyHolder: IOnInputListener? = null

    var commentReplyData: CommentReplyEntity? = null
        set(value) {
            // A null value is ignored, leaving both the field and the shown reply unchanged.
            value?.let {
                field = it

                // 点赞状态
                isLiked = it.support
                // 点赞数量
                likeCount = it.supportNum
                // 评论内容
                commentReplyBinding.tvCommentContent.text = it.documents

                // 如果这是一个回复他人的评论，会走到这里
                if (!TextUtils.isEmpty(it.sourceUserName)) {
                    commentReplyBinding.tvReplyName.text = it.sourceUserName
                    commentReplyBinding.tvReplyName.visibility = View.VISIBLE
                    commentReplyBinding.ivReply.visibility = View.VISIBLE
                } else {
                    // The name is cleared and hidden so that a reused row does not keep the
                    // previous reply's name.
                    commentReplyBinding.tvReplyName.text = ""
                    commentReplyBinding.tvReplyName.visibility = View.GONE
                    commentReplyBinding.ivReply.visibility = View.GONE
                }
            }
        }

    open fun initViewValue() {
        isLiked = true
        likeCount = 66
    }

    open fun refreshView() {
        Log.d(TAG, "refreshView: devLog, isLiked = $isLiked, likeCount = $likeCount")

        if (isLiked) {
            commentReplyBinding.ivLike.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.comment_red_heart))
        } else {
            commentReplyBinding.ivLike.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.comment_white_heart))
        }

        commentReplyBinding.tvCommentLikeCount.text = likeCount.toString()
    }

    open fun initViewEvent() {
        val holder = this
        // Each tap flips the like locally. For example, a liked reply with 5 likes becomes not
        // liked with 4, and tapping again returns it to liked with 5.
        commentReplyBinding.ivLike.setOnClickListener {
            if (!holder.isLiked) {
                holder.isLiked = true
                holder.likeCount += 1
            } else {
                holder.isLiked = false
                holder.likeCount -= 1
            }
        }
        commentReplyBinding.tvCommentContent.setOnClickListener {
            // The parent comment's holder is passed, not this reply's, so the listener receives
            // the comment row this reply sits under.
            holder.onInputListenerCommentReplyHolder?.onShowKeyBoardForReply(holder.mParentHolder)
        }
    }
}
