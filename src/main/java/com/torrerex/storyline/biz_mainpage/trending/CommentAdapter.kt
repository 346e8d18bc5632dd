/*
 * Binds a list of CommentEntity items into comment_single_item rows, each held by a
 * SingleCommentHolder. On every bind it gives the holder the adapter's input listener and its
 * comment. It also stores that holder and the holder's reply listener in mHolder and
 * onReplyCommentListener, so both fields always point at whichever row was bound last, not at a
 * chosen or visible one.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.trending.view.CommentLayout

class CommentAdapter(val data: List<CommentEntity>): RecyclerView.Adapter<SingleCommentHolder>() {
    companion object {
        const val TAG = "CommentAdapter"
    }

    var onInputListenerCommentAdapter: IOnInputListener? = null
    var onReplyCommentListener: IOnReplyCommentListener? = null

    var mHolder: SingleCommentHolder? = null

    /**
     * Sends a reply coming from a CommentLayout to the reply listener of the holder passed in, not
     * to onReplyCommentListener.
     */
    var mTestListener: CommentLayout.ISendReplyComment = object : CommentLayout.ISendReplyComment {
        override fun sendReply(comment: CommentReplyEntity, holder: SingleCommentHolder) {
            holder.onReplyCommentListenerInHolder.sendReplyComment(comment)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleCommentHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.comment_single_item, parent, false)

        return SingleCommentHolder(view)
    }

    override fun onBindViewHolder(holder: SingleCommentHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder: devLog, onInputListenerCommentAdapter = $onInputListenerCommentAdapter")
        // The listener is copied at bind time, so a listener assigned after a row is bound reaches
        // that row only when it is bound again.
        holder.inputListenerInSingleCommentHolder = onInputListenerCommentAdapter

        holder.commentData = data[position]

        onReplyCommentListener = holder.onReplyCommentListenerInHolder

        mHolder = holder
    }

    override fun getItemCount(): Int {
        Log.d(TAG, "getItemCount: devLog, size = ${data.size}")
        return data.size
    }
}
