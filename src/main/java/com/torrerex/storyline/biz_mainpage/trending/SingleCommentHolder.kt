/*
 * Binds one comment row in a RecyclerView: the author name and text, a like toggle with its count,
 * and a collapsible nested list of replies. The `commentData` setter copies like state through the
 * `isLiked` and `likeCount` setters and swaps in the comment's reply list. `replyCommentList` is
 * shared by the reply adapter and by `onReplyCommentListenerInHolder`, which prepends new replies
 * to it. The `init` block runs `initView`, `initViewValue` and `initViewEvent` in that order.
 * `initView` builds the reply adapter only after a delay, so until then the adapter is null.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrerex.dependencies.task.AsyncTaskUtils
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.databinding.CommentSingleItemBinding

class SingleCommentHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val commentBinding: CommentSingleItemBinding = CommentSingleItemBinding.bind(view)
    /**
     * The adapter displays this exact list instance, so reassigning it needs a rebuilt adapter,
     * which the `commentData` setter does.
     */
    var replyCommentList = mutableListOf<CommentReplyEntity>()
    var commentReplyAdapter: CommentReplyAdapter? = null
    var inputListenerInSingleCommentHolder: IOnInputListener? = null

    /**
     * A null value is ignored, leaving the previous data and views as they were.
     */
    var commentData: CommentEntity? = null
        set(value) {
            value?.let {
                field = it
                // Assigning through the setters redraws the heart and the count text.
                isLiked = it.support
                likeCount = it.supportNum
                // Replaces the list reference; an adapter already built in initView is rebuilt on
                // the new list so shown and later replies use it.
                replyCommentList = it.reply?.let { list -> list as MutableList<CommentReplyEntity> } ?: mutableListOf()
                // A null adapter means the delayed `initView` task has not run yet; that task will
                // pick up the new `replyCommentList` itself.
                if (commentReplyAdapter != null) {
                    commentReplyAdapter = CommentReplyAdapter(replyCommentList, this)
                    commentReplyAdapter?.setOnInputListener(inputListenerInSingleCommentHolder)
                    commentBinding.recyclerviewCommentToComment.adapter = commentReplyAdapter
                }

                val singleComment = commentBinding.singleComment
                singleComment.tvUserName.text = it.name
                singleComment.tvCommentContent.text = it.documents
                if (TextUtils.isEmpty(it.icon)) {

                }

                // The expand row shows only for a positive `count`; for example, `count` 3 gives
                // the label "展开 3 条回复". The reply list's own visibility is not changed here.
                if (it.count > 0){
                    commentBinding.layoutExpandReply.visibility = View.VISIBLE
                    commentBinding.tvCommentExpand.text = "展开 ${it.count} 条回复"
                }else{
                    commentBinding.layoutExpandReply.visibility = View.GONE
                }
            }
        }

    /**
     * The setter calls `refreshView`, which redraws both the heart and the count.
     */
    var isLiked: Boolean = false
        set(value) {
            field = value
            refreshView()
        }

    /**
     * Updates only the count text, not the heart icon.
     */
    var likeCount: Int = 0
        set(value) {
            field = value
            commentBinding.singleComment.tvCommentLikeCount.text = field.toString()
        }

    init {
        initView()
        initViewValue()
        initViewEvent()
    }

    fun initView() {
        // Runs about 300 ms later on the UI handler. It reads `replyCommentList` and the input
        // listener at run time, so values set before then are used.
        AsyncTaskUtils.runOnUIHandler({
            commentBinding.recyclerviewCommentToComment.apply {
                layoutManager = LinearLayoutManager(context)
                commentReplyAdapter = CommentReplyAdapter(replyCommentList, this@SingleCommentHolder)
                commentReplyAdapter?.setOnInputListener(inputListenerInSingleCommentHolder)
                adapter = commentReplyAdapter
            }
        }, 300)
    }

    fun initViewValue() {
        // 点赞数量
        isLiked = true
        likeCount = 66
    }

    /**
     * Picks the red or white heart from `isLiked`.
     */
    fun refreshView() {
        Log.d(TAG, "refreshView: zaqLog, isLiked = ${isLiked}, likeCount = $likeCount")
        if (isLiked) {
            commentBinding.singleComment.ivLike.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.comment_red_heart))
        } else {
            commentBinding.singleComment.ivLike.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.comment_white_heart))
        }
        commentBinding.singleComment.tvCommentLikeCount.text = likeCount.toString()
    }

    fun initViewEvent() {
        // The label text is the only expand state. A label starting with "展开" shows the replies
        // and switches the label to "收起"; the exact "收起" label hides them and restores the count
        // label.
        commentBinding.tvCommentExpand.setOnClickListener {
            if (commentBinding.tvCommentExpand.text.startsWith("展开")) {
                commentBinding.recyclerviewCommentToComment.visibility = View.VISIBLE
                commentBinding.tvCommentExpand.text = "收起"
                commentBinding.ivCommentExpandArrow.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.comment_arrow_up))
            }else if (TextUtils.equals(commentBinding.tvCommentExpand.text, "收起")){
                commentBinding.recyclerviewCommentToComment.visibility = View.GONE
                // If `commentData` is null, the label reads "展开 null 条回复".
                commentBinding.tvCommentExpand.text = "展开 ${commentData?.count} 条回复"
                commentBinding.ivCommentExpandArrow.setImageDrawable(itemView.context.resources.getDrawable(R.drawable.comment_arrow_down))
            }
        }

        // Asks the listener to open the keyboard for a reply to this holder; nothing happens
        // without a listener.
        commentBinding.singleComment.tvCommentContent.setOnClickListener {
            inputListenerInSingleCommentHolder?.onShowKeyBoardForReply(this)
        }

        commentBinding.singleComment.ivLike.setOnClickListener {
            // `isLiked` is flipped first, so the count follows the new state: for example,
            // unliking at 66 gives 65.
            isLiked = !isLiked
            if (isLiked) likeCount += 1
            else likeCount -= 1
        }
    }

    /**
     * Inserts the reply at the top and notifies position 0. It forces the reply list visible even
     * while collapsed, but leaves the label unchanged.
     */
    val onReplyCommentListenerInHolder: IOnReplyCommentListener = object : IOnReplyCommentListener {
        override fun sendReplyComment(comment: CommentReplyEntity) {
            replyCommentList.add(0, comment)
            commentReplyAdapter?.notifyItemInserted(0)
            commentBinding.recyclerviewCommentToComment.visibility = View.VISIBLE
        }
    }

    companion object {
        const val TAG = "SingleCommentHolder"
    }
}
